/*
 * Declares an empty package-private class with no fields or methods.
 */
package nz.co.mitetia.timetracker.ui;

class Placeholder {

}
