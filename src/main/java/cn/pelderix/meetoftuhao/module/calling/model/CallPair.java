/*
 * Plain mutable pair of a string key and a string value, both public and null until set.
 */
package cn.pelderix.meetoftuhao.module.calling.model;

public class CallPair {
   public String key;
   public String value;
}
