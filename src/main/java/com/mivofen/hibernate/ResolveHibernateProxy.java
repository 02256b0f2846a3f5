/*
 * Runtime-retained marker that selects the classes or methods whose returned Hibernate proxies get
 * resolved.
 */
package com.mivofen.hibernate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ResolveHibernateProxy
{
}
