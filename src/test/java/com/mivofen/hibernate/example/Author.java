/*
 * Owning-side-free author entity with a generated-by-hand id, a name and the inverse list of its
 * books.
 */
package com.mivofen.hibernate.example;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class Author
{
    @Id
    private Long id;

    private String name;

    /**
     * Inverse of `Book.author` and initialized so it is never null. Saving books does not add them
     * to this in-memory list; they appear only when the author is loaded.
     */
    @OneToMany(mappedBy = "author")
    private List<Book> books = new ArrayList<>();

    protected Author()
    {
    }

    public Author(Long id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public List<Book> getBooks()
    {
        return books;
    }
}
