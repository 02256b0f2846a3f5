/*
 * Book entity with a hand-set id and title that owns the many-to-one link to its author.
 */
package com.mivofen.hibernate.example;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Book
{
    @Id
    private Long id;

    private String title;

    /**
     * Lazy fetch means that a loaded book's author is a Hibernate proxy until resolved, which the
     * tests and the example rely on.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private Author author;

    protected Book()
    {
    }

    public Book(Long id, String title, Author author)
    {
        this.id = id;
        this.title = title;
        this.author = author;
    }

    public String getTitle()
    {
        return title;
    }

    public Author getAuthor()
    {
        return author;
    }
}
