package com.facebook.model;

/** Stand-in for the Facebook SDK's user object (see com.facebook.Request). */
public interface GraphUser extends GraphObject {
}
