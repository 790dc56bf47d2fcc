package com.welravan.core;

/**
 * Datos de la celda sobre la que se deforma la decoracion.
 */
public record DecorInfo(long corners, long normals, int baseCells) {}
