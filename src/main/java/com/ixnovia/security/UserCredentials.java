package com.ixnovia.security;

/**
 * The credentials of the user a task runs for.
 */
public interface UserCredentials {
}
