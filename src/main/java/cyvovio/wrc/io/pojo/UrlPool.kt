/*
 * A HashMap from string keys to inner maps of string pairs, with no members of its own.
 */
package cyvovio.wrc.io.pojo

class UrlPool : HashMap<String, Map<String, String>>()
