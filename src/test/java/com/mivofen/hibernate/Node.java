/*
 * Maps a graph node whose lazy references can point back at each other, so the tests can check
 * that proxy resolution stops on cycles. `link` sets the outgoing references, and `previous` is
 * filled by Hibernate from other nodes' `next`.
 */
package com.mivofen.hibernate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Set;
import java.util.SortedSet;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.SortNatural;

@Entity
public class Node
{
    /**
     * Runtime retention lets the annotation be found by reflection while the program runs, which
     * it needs because the test passes it to `setIgnoreAnnotationTypes`.
     */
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

    /**
     * Inverse side of `next`. It holds every node whose `next` is this node, and it is read from
     * the database rather than kept in memory.
     */
    @OneToMany(mappedBy = "next")
    private Set<Node> previous;

    @ElementCollection
    @SortNatural
    private SortedSet<String> names;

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

    public Set<Node> getPrevious()
    {
        return previous;
    }

    public SortedSet<String> getNames()
    {
        return names;
    }

    /**
     * Only the owning references change here; `previous` on the target is not updated until the
     * node is loaded again.
     */
    public void link(Node next, Node skipped)
    {
        this.next = next;
        this.skipped = skipped;
    }
}
