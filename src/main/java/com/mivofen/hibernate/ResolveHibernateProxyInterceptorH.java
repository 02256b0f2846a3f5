/*
 * Replaces Hibernate lazy proxies and persistent collections in an intercepted method's return
 * value with loaded plain objects. invoke lets the target method run, then hands its result to
 * unproxy with an identity set shared across the whole walk. For each proxy met, unproxy loads the
 * entity and resolves its properties recursively, skipping properties whose field or getter
 * carries a configured annotation.
 */
package com.mivofen.hibernate;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.hibernate.tuple.entity.EntityTuplizer;
import org.springframework.core.Ordered;

public class ResolveHibernateProxyInterceptorH implements MethodInterceptor, Ordered {

    /**
     * Properties annotated with any of these stay as loaded; an empty list skips nothing.
     */
    private final List<Class<? extends Annotation>> ignoreAnnotations;

    public ResolveHibernateProxyInterceptorH(List<Class<? extends Annotation>> ignoreAnnotations) {
        this.ignoreAnnotations = ignoreAnnotations;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // Identity semantics avoid entity equals and hashCode, and a new set per call keeps
        // separate invocations independent.
        return this.unproxy(invocation.proceed(), Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
    }

    private Object unproxy(Object object, Set<Object> handledObjects) {
        if (object == null) {
            return null;
        } else if (handledObjects.contains(object)) {
            // Returning an implementation already being resolved breaks cycles such as parent to
            // child to parent.
            return object;
        } else if (object instanceof HibernateProxy) {
            HibernateProxy proxy = (HibernateProxy) object;
            LazyInitializer initializer = proxy.getHibernateLazyInitializer();

            // initialize loads the proxied state so getImplementation returns the real entity
            // rather than a stub.
            initializer.initialize();
            object = initializer.getImplementation();

            /* the implementation may already have been resolved elsewhere in the graph */
            if (!handledObjects.add(object)) {
                return object;
            }

            SessionFactoryImplementor sessionFactory = initializer.getSession().getFactory();

            // Metadata is looked up by the implementation's runtime class, not the proxy's class.
            String entityName = sessionFactory.getClassMetadata(object.getClass()).getEntityName();
            EntityTuplizer tuplizer = sessionFactory.getEntityPersister(entityName).getEntityTuplizer();

            // Values are read into one array, replaced in place, then written back together; for
            // example, an index holding a proxy receives its loaded implementation.
            Object[] propertyValues = tuplizer.getPropertyValues(object);
            for (int i = 0; i < propertyValues.length; i++) {
                Member member = tuplizer.getGetter(i).getMember();
                if (!shouldSkip(member)) {
                    propertyValues[i] = unproxy(propertyValues[i], handledObjects);
                }
            }
            tuplizer.setPropertyValues(object, propertyValues);

        } else {
            if (object instanceof PersistentCollection) {
                PersistentCollection col = (PersistentCollection) object;
                col.forceInitialization();

                // Collections are forced to load first, then the stored snapshot replaces the
                // wrapper.
                object = col.getStoredSnapshot();
                if (col instanceof Set) {
                    /* the snapshot of a set is a map; copy the set itself, keeping its order or comparator */
                    object = col instanceof SortedSet ? new TreeSet<>((SortedSet<?>) col) : new LinkedHashSet<>((Set<?>) col);
                }
            }
        }
        return object;
    }

    /**
     * Only field and method members are checked; any other member kind returns false.
     */
    private boolean shouldSkip(Member member) {
        if (member instanceof Field) {
            Field field = (Field) member;
            for (Class<? extends Annotation> ignoreAnnotation : ignoreAnnotations) {
                if (field.isAnnotationPresent(ignoreAnnotation)) {
                    return true;
                }
            }
        } else if (member instanceof Method) {
            Method method = (Method) member;
            for (Class<? extends Annotation> ignoreAnnotation : ignoreAnnotations) {
                if (method.isAnnotationPresent(ignoreAnnotation)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lowest precedence, so this runs closest to the target method.
     */
    @Override
    public int getOrder() {
        return Ordered.LOWEST_PRECEDENCE;
    }
}
