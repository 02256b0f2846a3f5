package com.mivofen.hibernate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Node
{
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Skipped
    {
    }

    @Id
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    private Node next;

    @Skipped
    @ManyToOne(fetch = FetchType.LAZY)
    private Node skipped;

    protected Node()
    {
    }

    public Node(Long id)
    {
        this.id = id;
    }

    public Node getNext()
    {
        return next;
    }

    public Node getSkipped()
    {
        return skipped;
    }

    public void link(Node next, Node skipped)
    {
        this.next = next;
        this.skipped = skipped;
    }
}
