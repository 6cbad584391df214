/*
 * Declares an empty final class with no fields or methods.
 */
package com.galretro.wear_file_explorer;

public final /* synthetic */ class FileChooserMobile$$ExternalSyntheticApiModelOutline0 {
}
