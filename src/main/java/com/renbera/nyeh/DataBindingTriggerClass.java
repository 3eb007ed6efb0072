package com.renbera.nyeh;

/**
 * For androidx.databinding library backwards compatibility<br>
 * In the android.databinding. package, for backwards compatibility,
 * some Java classes are duplicated with aar packaging that have the same name
 * as other Java classes in the same package within android.jar.
 * </br>
 * This file triggers app to use androidx version of these classes.
 */
public class DataBindingTriggerClass {
}
