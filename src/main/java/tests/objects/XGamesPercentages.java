/*
 * Declares an empty class with no fields, explicit constructors or methods.
 */
package tests.objects;

public class XGamesPercentages {

}
