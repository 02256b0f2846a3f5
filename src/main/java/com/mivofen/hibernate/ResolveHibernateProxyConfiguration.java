/*
 * Registers the bean post-processor and supplies its ignore list, which by default holds only
 * JPA's Transient.
 */
package com.mivofen.hibernate;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Transient;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ResolveHibernateProxyConfiguration
        implements InitializingBean
{
    private List<Class<? extends Annotation>> ignoreAnnotationTypes;

    public ResolveHibernateProxyConfiguration()
    {
        // Capacity one fits the single default entry.
        ignoreAnnotationTypes = new ArrayList<>(1);
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // Appends to whatever list the field holds at this point, including one given through the
        // setter, instead of replacing it.
        ignoreAnnotationTypes.add(Transient.class);
    }

    public void setIgnoreAnnotationType(List<Class<? extends Annotation>> ignoreAnnotationTypes)
    {
        this.ignoreAnnotationTypes = ignoreAnnotationTypes;
    }

    @Bean
    public ResolveHibernateProxyAnnotationBeanPostProcessor resolveHibernateProxyAdvisor()
    {
        ResolveHibernateProxyAnnotationBeanPostProcessor processor = new ResolveHibernateProxyAnnotationBeanPostProcessor();
        // The list goes by reference, so the interceptor ends up holding this same list object,
        // Transient included.
        processor.setIgnoreAnnotationTypes(ignoreAnnotationTypes);
        return processor;
    }
}
