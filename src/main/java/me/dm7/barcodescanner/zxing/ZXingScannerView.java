/*
 * Decodes barcodes from camera preview frames. Each frame handed to onPreviewFrame is turned
 * upright if needed, cropped to the framing rectangle, binarized and passed to a MultiFormatReader
 * whose hints limit it to the chosen formats. The reader is built in both constructors and rebuilt
 * by setFormats, so its hints follow getFormats(). A successful decode stops the camera and gives
 * the result to the registered handler. A failed one re-arms the one-shot preview callback so the
 * next frame is tried.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.DisplayUtils;

public class ZXingScannerView extends BarcodeScannerView {
    public static final List<BarcodeFormat> SUPPORTED_FORMATS;
    private MultiFormatReader reader;
    private ResultHandler resultHandler;
    private List<BarcodeFormat> formats;

    static {
        (SUPPORTED_FORMATS = new ArrayList<BarcodeFormat>()).add(BarcodeFormat.UPC_A);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.UPC_E);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.EAN_13);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.EAN_8);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.RSS_14);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.CODE_39);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.CODE_93);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.CODE_128);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.ITF);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.CODABAR);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.QR_CODE);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        ZXingScannerView.SUPPORTED_FORMATS.add(BarcodeFormat.PDF_417);
    }

    public ZXingScannerView(final Context context) {
        super(context);
        this.initReader();
    }

    public ZXingScannerView(final Context context, final AttributeSet set) {
        super(context, set);
        this.initReader();
    }

    /**
     * Replaces the reader instead of editing it, so the hint map is built from the current
     * getFormats() each time this runs.
     */
    private void initReader() {
        final EnumMap<DecodeHintType, Object> enumMap = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        enumMap.put(DecodeHintType.POSSIBLE_FORMATS, this.getFormats());
        (this.reader = new MultiFormatReader()).setHints(enumMap);
    }

    /**
     * Crops the frame to the framing rectangle computed for this size, so width and height must be
     * the frame's real dimensions after any rotation. Returns null when there is no rectangle or
     * when PlanarYUVLuminanceSource rejects the crop, for example because the rectangle reaches
     * past the frame's edges. The caller then skips decoding for this frame.
     */
    public PlanarYUVLuminanceSource createLuminanceSource(final byte[] data, final int width, final int height) {
        final Rect rect = this.getFramingRectInPreview(width, height);
        if (rect == null) {
            return null;
        }
        try {
            return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
        }
        catch (Exception ex) {
            return null;
        }
    }

    public Collection<BarcodeFormat> getFormats() {
        if (this.formats == null) {
            return ZXingScannerView.SUPPORTED_FORMATS;
        }
        return this.formats;
    }

    @Override
    public void onPreviewFrame(byte[] data, final Camera camera) {
        final Camera.Size previewSize = camera.getParameters().getPreviewSize();
        int width = previewSize.width;
        int height = previewSize.height;
        if (DisplayUtils.getScreenOrientation(this.getContext()) == 1) {
            // portrait: rotate the frame by 90 degrees
            final byte[] rotated = new byte[data.length];
            // Rotates the luminance plane clockwise. Source pixel (x, y) lands at row x, column
            // height - 1 - y of an image that is height wide. With width 4 and height 2, pixel (0,
            // 0) moves to index 1 and pixel (3, 1) to index 6. Only the first width * height bytes
            // are written, and the rest of rotated stays zero.
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    rotated[x * height + height - y - 1] = data[y * width + x];
                }
            }
            data = rotated;
        } else {
            // the source below takes (height, width), so swap to keep the frame's own size
            final int tmp = width;
            width = height;
            height = tmp;
        }
        Result result = null;
        // The arguments go in as (height, width) on purpose. After the rotation the image is
        // height wide, and in the other branch the swap restores the original order. A 1280 x 720
        // preview thus gives a source 720 wide and 1280 tall in portrait, and 1280 wide and 720
        // tall otherwise.
        final PlanarYUVLuminanceSource luminanceSource = this.createLuminanceSource(data, height, width);
        if (luminanceSource != null) {
            final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));
            try {
                result = this.reader.decodeWithState(bitmap);
            }
            catch (ReaderException | NullPointerException | ArrayIndexOutOfBoundsException ex) {
                // nothing decoded in this frame
            }
            finally {
                this.reader.reset();
            }
        }
        if (result != null) {
            this.stopCamera();
            final ResultHandler handler = this.resultHandler;
            if (handler != null) {
                handler.handleResult(result);
            }
        } else {
            // A one-shot callback is cleared after it delivers a frame, so without this call no
            // further frames would arrive.
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Rebuilding the reader is what makes the new list take effect; passing null brings back
     * SUPPORTED_FORMATS.
     */
    public void setFormats(final List<BarcodeFormat> formats) {
        this.formats = formats;
        this.initReader();
    }

    public void setResultHandler(final ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public interface ResultHandler
    {
        void handleResult(final Result p0);
    }
}
