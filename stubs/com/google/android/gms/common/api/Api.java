/*
 * Stand-in for Play services' Api (com.google.android.gms.common.api): names a service a
 * GoogleApiClient is built with (here only LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String nome;

    public Api(String nome) {
        this.nome = nome;
    }

    @Override
    public String toString() {
        return nome;
    }
}
