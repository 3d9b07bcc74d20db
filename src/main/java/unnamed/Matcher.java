/*
 * Single-method interface that gives any item an int score.
 */
package unnamed;

public interface Matcher {
    int score(Object item);
}
