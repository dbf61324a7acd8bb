/*
 * Stand-in for the ZBar binding (scan/zbar, a JNI binding of the ZBar C library, which cannot run
 * here): scans an Image's crop for the enabled symbologies, handing the work on to the served ZXing.
 */
package com.ci123.shop.mamidian.merchant.scan.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {
    /** ZBar's config id that turns a symbology on or off. */
    private static final int CFG_ENABLE = 0;
    /**
     * Empty at first, so nothing is found before setConfig; ZBar's scanner starts with its default
     * symbologies enabled.
     */
    private final Set<BarcodeFormat> enabled = EnumSet.noneOf(BarcodeFormat.class);
    private final List<Symbol> results = new ArrayList<>();

    /** setConfig(symbology, CFG_ENABLE, 0 or 1); symbology NONE (0) applies to all of them. */
    public void setConfig(int symbology, int config, int value) {
        if (config != CFG_ENABLE) {
            return;
        }
        Set<BarcodeFormat> formats = symbology == Symbol.NONE ? EnumSet.allOf(BarcodeFormat.class) : formats(symbology);
        if (value != 0) {
            enabled.addAll(formats);
        } else {
            enabled.removeAll(formats);
        }
    }

    private static Set<BarcodeFormat> formats(int symbology) {
        switch (symbology) {
            case Symbol.EAN8:
                return EnumSet.of(BarcodeFormat.EAN_8);
            case Symbol.UPCE:
                return EnumSet.of(BarcodeFormat.UPC_E);
            case Symbol.UPCA:
                return EnumSet.of(BarcodeFormat.UPC_A);
            case Symbol.EAN13:
            case Symbol.ISBN13:
                return EnumSet.of(BarcodeFormat.EAN_13);
            case Symbol.DATABAR:
                return EnumSet.of(BarcodeFormat.RSS_14);
            case Symbol.DATABAR_EXP:
                return EnumSet.of(BarcodeFormat.RSS_EXPANDED);
            case Symbol.CODE39:
                return EnumSet.of(BarcodeFormat.CODE_39);
            case Symbol.CODE93:
                return EnumSet.of(BarcodeFormat.CODE_93);
            case Symbol.CODE128:
                return EnumSet.of(BarcodeFormat.CODE_128);
            default:
                return EnumSet.noneOf(BarcodeFormat.class);
        }
    }

    /** Number of symbols found in the image's crop (0 or 1); they are then in getResults(). */
    public int scanImage(Image image) {
        results.clear();
        if (enabled.isEmpty()) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(enabled));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
        // Decodes one symbol at most; ZBar counts and returns every symbol found.
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            results.add(new Symbol(result.getText()));
            return 1;
        } catch (ReaderException e) {
            return 0;
        }
    }

    public List<Symbol> getResults() {
        return results;
    }
}
