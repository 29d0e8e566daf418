package com.jetbrains.cidr.cpp.compdb.ui

/**
 * Equals 250; visible only within this file.
 */
private const val BOMB_TIMER = 10 * 25L
