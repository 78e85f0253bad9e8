package net.cynoto.app;

import androidx.core.content.FileProvider;

/**
 * File provider for QR code files.
 */
public final class QrFileProvider extends FileProvider {
}
