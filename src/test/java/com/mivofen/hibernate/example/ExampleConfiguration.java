/*
 * Spring setup for the examples: an in-memory H2 database, a Hibernate session factory that
 * creates the schema at startup, a Hibernate transaction manager for `@Transactional`, and the
 * `BookService` bean. It imports `ResolveHibernateProxyConfiguration` so that
 * `@ResolveHibernateProxy` takes effect. The test configurations extend this class and override
 * `sessionFactory` to map more entities.
 */
package com.mivofen.hibernate.example;

import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import com.mivofen.hibernate.ResolveHibernateProxyConfiguration;

@Configuration
@EnableTransactionManagement
@Import(ResolveHibernateProxyConfiguration.class)
public class ExampleConfiguration
{
    @Bean
    public DataSource dataSource()
    {
        // `DriverManagerDataSource` opens a new connection each time. `DB_CLOSE_DELAY=-1` keeps
        // the named in-memory database alive between connections, so data written in one
        // transaction is still there in the next.
        return new DriverManagerDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
    }

    @Bean
    public LocalSessionFactoryBean sessionFactory(DataSource dataSource)
    {
        Properties properties = new Properties();
        // `create` drops and recreates the tables whenever a session factory starts, so each new
        // context begins with empty tables.
        properties.setProperty("hibernate.hbm2ddl.auto", "create");
        LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
        factory.setDataSource(dataSource);
        factory.setHibernateProperties(properties);
        // Only these two entities are mapped here, and subclasses that need more must replace this
        // list.
        factory.setAnnotatedClasses(Author.class, Book.class);
        return factory;
    }

    @Bean
    public HibernateTransactionManager transactionManager(SessionFactory sessionFactory)
    {
        // Binds a Hibernate session to each transaction, which `getCurrentSession` in the services
        // depends on.
        return new HibernateTransactionManager(sessionFactory);
    }

    @Bean
    public BookService bookService(SessionFactory sessionFactory)
    {
        return new BookService(sessionFactory);
    }
}
