package com.renneza.antispy.service;

import b.h.b.h_2;

/**
 * Declares no members; all behaviour comes from its base class.
 */
public class BootService extends h_2 {
}
