package com.ralnevio.everydayessays.api;

/**
 * A file part for an upload request; SimpleRequest only holds them.
 */
public class UploadParam {
}
