package com.obdator.engine;

/**
 * Signatures kept in the engine's encoded form. This build does not read that form: definition
 * files carry their signatures as hashes, which lookForMatch compares directly.
 */
class Extracto
{
    private Extracto()
    {
    }

    static String defunkify(String value)
    {
        throw new UnsupportedOperationException("Encoded signatures are not supported");
    }
}
