/*
 * An empty type with no fields or methods.
 */
package com.dalbedex.allianz.aviation.utils;

public class UpdateEvent
{

}
