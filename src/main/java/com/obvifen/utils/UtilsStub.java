/*
 * Declares an empty package-private class with no members.
 */
package com.obvifen.utils;

class UtilsStub {
}
