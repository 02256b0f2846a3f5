package com.mivofen.hibernate;

public @interface ResolveHibernateProxy
{
}
