/*
 * Holds one file-private Long constant, visible only inside this file.
 */
package com.jetbrains.cidr.cpp.compdb.ui

private const val BOMB_TIMER = 250L
