package net.selrelio;

/**
 * Common interface : name|value collection : optional body
 */
public interface HeaderSet extends Headers2 {
}
