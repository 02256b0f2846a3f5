/*
 * Pairs the proxy-resolving interceptor with a pointcut that decides which beans and methods
 * receive it.
 */
package com.mivofen.hibernate;

import java.lang.annotation.Annotation;
import java.util.List;

import org.aopalliance.aop.Advice;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.aop.support.ComposablePointcut;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;

/**
 * Triggers a resolution of Hibernate lazy loading before an ultimate return.
 */
public class ResolveHibernateProxyAdvisor
        extends AbstractPointcutAdvisor
{
    private final ResolveHibernateProxyInterceptor advice;
    private final Pointcut pointcut;

    public ResolveHibernateProxyAdvisor(List<Class<? extends Annotation>> ignoreAnnotationTypes)
    {
        // Matches classes carrying ResolveHibernateProxy, including one inherited from a
        // supertype; the union with the method pointcut means either placement is enough.
        Pointcut cpc = new AnnotationMatchingPointcut(ResolveHibernateProxy.class, true);
        Pointcut mpc = AnnotationMatchingPointcut.forMethodAnnotation(ResolveHibernateProxy.class);
        pointcut = new ComposablePointcut(cpc).union(mpc);
        // The ignore list is handed to the interceptor as is, without a copy.
        advice = new ResolveHibernateProxyInterceptor(ignoreAnnotationTypes);
    }

    @Override
    public Pointcut getPointcut()
    {
        return pointcut;
    }

    @Override
    public Advice getAdvice()
    {
        return advice;
    }
}
