/*
 * Transactional service for saving and finding entities. The class-level `@ResolveHibernateProxy`
 * applies to both methods, so results are expected to stay usable once the transaction has ended.
 */
package com.mivofen.hibernate.example;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

import com.mivofen.hibernate.ResolveHibernateProxy;

@Transactional
@ResolveHibernateProxy
public class BookService
{
    private final SessionFactory sessionFactory;

    public BookService(SessionFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }

    public void save(Object... entities)
    {
        // Each entity is persisted in the same transaction, so the order passed in does not need
        // to match foreign-key order for the insert.
        for (Object entity : entities)
        {
            sessionFactory.getCurrentSession().persist(entity);
        }
    }

    public Book findBook(Long id)
    {
        // `load` returns a proxy without querying the database, so the book is only read when it
        // is resolved or accessed.
        return sessionFactory.getCurrentSession().load(Book.class, id);
    }
}
