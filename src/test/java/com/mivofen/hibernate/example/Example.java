/*
 * Runnable demonstration that starts the example context, saves one author with two books, and
 * then reads a book, its author and the author's books after the service call's transaction has
 * ended. It prints each class name so the reader can see whether a proxy or a plain entity came
 * back.
 */
package com.mivofen.hibernate.example;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Example
{
    public static void main(String[] args)
    {
        // Try-with-resources closes the context, and with it the session factory, when the
        // demonstration finishes.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfiguration.class))
        {
            BookService service = context.getBean(BookService.class);
            Author author = new Author(1L, "Mary Shelley");
            service.save(author, new Book(10L, "Frankenstein", author), new Book(11L, "The Last Man", author));

            // The transaction has ended: without the library these are proxies or lazy failures.
            Book book = service.findBook(10L);
            System.out.println("book:   " + book.getClass().getName() + " \"" + book.getTitle() + "\"");
            System.out.println("author: " + book.getAuthor().getClass().getName() + " \"" + book.getAuthor().getName() + "\"");
            // Iterates the author's lazy `books` outside any transaction, so it only works if the
            // collection was initialized before the service returned.
            for (Book written : book.getAuthor().getBooks())
            {
                System.out.println("wrote:  \"" + written.getTitle() + "\"");
            }
        }
    }
}
