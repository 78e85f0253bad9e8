package net.cynoto.app;

import q.i_2;

/**
 * File provider for QR code files.
 */
public final class QrFileProvider extends i_2 {
}
