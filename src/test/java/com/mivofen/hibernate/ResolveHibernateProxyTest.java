/*
 * Spring integration tests for `@ResolveHibernateProxy`. Each test builds its own context,
 * persists one author with two books and two nodes that reference each other, and then checks the
 * returned objects' classes. A class-level annotation (`BookService`) and method-level annotations
 * (`NodeService`) are expected to turn Hibernate proxies and lazy collections into plain objects.
 * Cycles must end, members marked `@Skipped` must be left alone under `IgnoringConfiguration`, and
 * results that are not proxies must come back unchanged. `start` must run first in every test
 * because it sets `context`, which `close` shuts down.
 */
package com.mivofen.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.proxy.HibernateProxy;
import org.junit.After;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.Transactional;

import com.mivofen.hibernate.example.Author;
import com.mivofen.hibernate.example.Book;
import com.mivofen.hibernate.example.BookService;
import com.mivofen.hibernate.example.ExampleConfiguration;

public class ResolveHibernateProxyTest
{
    @Transactional
    public static class NodeService
    {
        private final SessionFactory sessionFactory;

        public NodeService(SessionFactory sessionFactory)
        {
            this.sessionFactory = sessionFactory;
        }

        @ResolveHibernateProxy
        public Object load(Class<?> type, Long id)
        {
            return sessionFactory.getCurrentSession().load(type, id);
        }

        /**
         * Identical to `load` except that it has no annotation, so the test expects a raw
         * `HibernateProxy` back.
         */
        public Object loadUnresolved(Class<?> type, Long id)
        {
            return sessionFactory.getCurrentSession().load(type, id);
        }

        @ResolveHibernateProxy
        public Object get(Class<?> type, Long id)
        {
            return sessionFactory.getCurrentSession().get(type, id);
        }

        /**
         * Returns the author's lazily loaded `books` collection, so the test can check that it
         * comes back as an initialized plain list.
         */
        @ResolveHibernateProxy
        public List<Book> books(Long authorId)
        {
            return sessionFactory.getCurrentSession().get(Author.class, authorId).getBooks();
        }
    }

    @Configuration
    public static class TestConfiguration
            extends ExampleConfiguration
    {
        /**
         * Adds `Node` to the mapped classes; without it, loading `Node` in these tests would fail
         * because it is not an entity of the session factory.
         */
        @Bean
        @Override
        public LocalSessionFactoryBean sessionFactory(DataSource dataSource)
        {
            LocalSessionFactoryBean factory = super.sessionFactory(dataSource);
            factory.setAnnotatedClasses(Author.class, Book.class, Node.class);
            return factory;
        }

        @Bean
        public NodeService nodeService(SessionFactory sessionFactory)
        {
            return new NodeService(sessionFactory);
        }
    }

    @Configuration
    public static class IgnoringConfiguration
            extends TestConfiguration
    {
        /**
         * Declared static, as Spring advises for a `BeanPostProcessor` in a configuration class,
         * so it can be created before the configuration instance itself.
         */
        @Bean
        public static ResolveHibernateProxyAnnotationBeanPostProcessor resolveHibernateProxyAdvisor()
        {
            ResolveHibernateProxyAnnotationBeanPostProcessor processor = new ResolveHibernateProxyAnnotationBeanPostProcessor();
            // Members carrying `Node.Skipped` (here only `Node.skipped`) are excluded from
            // resolution.
            processor.setIgnoreAnnotationTypes(Arrays.asList(Node.Skipped.class));
            return processor;
        }
    }

    private AnnotationConfigApplicationContext context;

    /**
     * Persists the fixture and returns the node service. `context` is stored so that `close` can
     * shut it down after each test.
     */
    private NodeService start(Class<?> configuration)
    {
        context = new AnnotationConfigApplicationContext(configuration);
        Author author = new Author(1L, "Mary Shelley");
        Node first = new Node(1L);
        Node second = new Node(2L);
        // Builds a cycle: first.next = second, first.skipped = second, second.next = first,
        // second.skipped = null.
        first.link(second, second);
        second.link(first, null);
        // All entities are saved in one transaction with fixed ids (author 1, books 10 and 11,
        // nodes 1 and 2), which the tests then look up.
        context.getBean(BookService.class).save(author, new Book(10L, "Frankenstein", author),
                new Book(11L, "The Last Man", author), first, second);
        return context.getBean(NodeService.class);
    }

    @After
    public void close()
    {
        context.close();
    }

    @Test
    public void classAnnotationResolvesProxyItsLazyReferenceAndCollection()
    {
        start(TestConfiguration.class);
        // `findBook` uses `load`, which normally returns a proxy, so exact class checks show that
        // the class-level annotation resolved both the book and its lazy author.
        Book book = context.getBean(BookService.class).findBook(10L);

        assertEquals(Book.class, book.getClass());
        assertEquals(Author.class, book.getAuthor().getClass());
        // read after the transaction has ended
        List<String> titles = book.getAuthor().getBooks().stream().map(Book::getTitle).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("Frankenstein", "The Last Man"), titles);
    }

    @Test
    public void referencesToEachOtherEndTheRecursion()
    {
        // Loading node 1 gives first → second → first. The recursion must stop at the node it has
        // already seen instead of looping.
        Node first = (Node)start(TestConfiguration.class).load(Node.class, 1L);

        assertEquals(Node.class, first.getNext().getClass());
        // Being the same instance, not an equal copy, shows that the resolved graph keeps its
        // shared identity.
        assertSame(first, first.getNext().getNext());
        // Exactly one node (node 2) has node 1 as its `next`.
        assertEquals(1, first.getPrevious().size());
        // The element collection is empty in the database, yet it must come back as a usable empty
        // set rather than an uninitialized lazy one.
        assertTrue(first.getNames().isEmpty());
    }

    @Test
    public void methodAnnotationResolvesThatMethodOnly()
    {
        NodeService service = start(TestConfiguration.class);

        assertEquals(Node.class, service.load(Node.class, 2L).getClass());
        assertTrue(service.loadUnresolved(Node.class, 2L) instanceof HibernateProxy);
    }

    @Test
    public void returnedLazyCollectionComesBackInitialized()
    {
        List<Book> books = start(TestConfiguration.class).books(1L);

        // The result must no longer be Hibernate's collection wrapper, and it must hold both of
        // the author's books.
        assertFalse(books instanceof PersistentCollection);
        assertEquals(2, books.size());
    }

    @Test
    public void ignoredMemberStaysProxy()
    {
        Node first = (Node)start(IgnoringConfiguration.class).load(Node.class, 1L);

        assertEquals(Node.class, first.getNext().getClass());
        // `next` and `skipped` both point to node 2, but only the unannotated `next` is expected
        // to be resolved.
        assertTrue(first.getSkipped() instanceof HibernateProxy);
    }

    @Test
    public void noProxyPassesUnchanged()
    {
        NodeService service = start(TestConfiguration.class);

        // Id 3 was never saved, so `get` returns null, and the null must pass through without
        // error.
        assertNull(service.get(Node.class, 3L));
        Node loaded = (Node)service.get(Node.class, 1L);
        // `get` returns a real entity, not a proxy, and the test expects its lazy reference to
        // stay a proxy in that case.
        assertTrue(loaded.getNext() instanceof HibernateProxy);
    }
}
