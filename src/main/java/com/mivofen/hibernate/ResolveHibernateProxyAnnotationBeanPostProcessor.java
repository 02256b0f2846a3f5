/*
 * Spring bean post-processor that applies the ResolveHibernateProxy advisor to matching beans,
 * building that advisor once its ignore list is set.
 */
package com.mivofen.hibernate;

import java.lang.annotation.Annotation;
import java.util.List;

import org.springframework.aop.framework.AbstractAdvisingBeanPostProcessor;
import org.springframework.beans.factory.InitializingBean;

public class ResolveHibernateProxyAnnotationBeanPostProcessor
        extends AbstractAdvisingBeanPostProcessor
        implements InitializingBean
{
    private List<Class<? extends Annotation>> ignoreAnnotationTypes;

    public void setIgnoreAnnotationTypes(List<Class<? extends Annotation>> ignoreAnnotationTypes)
    {
        this.ignoreAnnotationTypes = ignoreAnnotationTypes;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // Fills the base class's advisor field, so setIgnoreAnnotationTypes must be called before
        // the container initializes this bean.
        this.advisor = new ResolveHibernateProxyAdvisor(ignoreAnnotationTypes);
    }
}
