/*
 * Holds the name, baud rate, maximum length and end character that are used during device setup.
 */
package ssg.dodladairy1.handheld

class Config(val name: String, val baudRate: Int, val maxLen: Int, val endChar: Char)
