package com.tv.artcasttv.data;

/**
 * Element type of MainActivity's subscription list; it holds nothing.
 */
public class SubscriptionStatus {
}
