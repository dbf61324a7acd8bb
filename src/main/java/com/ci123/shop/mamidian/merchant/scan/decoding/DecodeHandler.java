/*
 * Decodes camera preview frames by running five decoders at once on each frame: ZXing readers for
 * QR Code, PDF417, Data Matrix and ITF, plus a ZBar scanner set up for a list of one-dimensional
 * symbologies. handleMessage takes a frame, wraps it with its size in one DecodeData shared by all
 * five, and starts one thread per decoder. The ZXing paths, and ZBar in portrait, first rotate the
 * luminance plane 90 degrees clockwise. The first decoder to succeed, as settled by
 * DecodeData.isFirstSuccess, posts decode_succeeded with the text to the activity's handler. A
 * decoder that gets no result posts decode_failed on its own.
 */
package com.ci123.shop.mamidian.merchant.scan.decoding;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ci123.shop.mamidian.merchant.R;
import com.ci123.shop.mamidian.merchant.scan.CaptureActivity;
import com.ci123.shop.mamidian.merchant.scan.camera.CameraManager;
import com.ci123.shop.mamidian.merchant.scan.zbar.Image;
import com.ci123.shop.mamidian.merchant.scan.zbar.ImageScanner;
import com.ci123.shop.mamidian.merchant.scan.zbar.Symbol;
import com.ci123.shop.mamidian.merchant.util.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles messages on the looper of the thread that creates it. Each reader and the scanner is
 * built once here and reused for every frame by the worker threads started per frame.
 */
final class DecodeHandler extends Handler {

    private final CaptureActivity activity;
    /**
     * Despite its general-purpose type, the hints set in the constructor limit this reader to ITF.
     */
    private final MultiFormatReader itfReader;
    private final PDF417Reader pdf417Reader;
    private final QRCodeReader qrCodeReader;
    private final DataMatrixReader dataMatrixReader;
    private final ImageScanner mImageScanner;

    /**
     * The callback goes only to the ITF reader as a hint, so only ITF decoding reports candidate
     * points to it. The other ZXing readers run with no hints.
     */
    DecodeHandler(CaptureActivity activity, ResultPointCallback callback) {
        this.activity = activity;
        itfReader = new MultiFormatReader();
        mImageScanner = new ImageScanner();
        pdf417Reader = new PDF417Reader();
        qrCodeReader = new QRCodeReader();
        dataMatrixReader = new DataMatrixReader();

        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);

        // 这里设置可扫描的类型，如果没有设置完全，可能会导致识别率会低
        Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();

        decodeFormats.add(BarcodeFormat.ITF);

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);

        itfReader.setHints(hints);

        // disable all symbologies first, then enable the selected zbar symbology ids
        mImageScanner.setConfig(Symbol.NONE, 0, 0);
        mImageScanner.setConfig(Symbol.UPCA, 0, 1);
        mImageScanner.setConfig(Symbol.UPCE, 0, 1);
        mImageScanner.setConfig(Symbol.EAN13, 0, 1);
        mImageScanner.setConfig(Symbol.EAN8, 0, 1);
        mImageScanner.setConfig(Symbol.DATABAR, 0, 1);
        mImageScanner.setConfig(Symbol.DATABAR_EXP, 0, 1);
        mImageScanner.setConfig(Symbol.CODE39, 0, 1);
        mImageScanner.setConfig(Symbol.CODE93, 0, 1);
        mImageScanner.setConfig(Symbol.CODE128, 0, 1);
        mImageScanner.setConfig(Symbol.ISBN13, 0, 1);

    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {

            // arg1 and arg2 carry the frame width and height. All five runnables share this one
            // DecodeData, so they compete for a single success flag per frame.
            DecodeData data = new DecodeData((byte[]) message.obj, message.arg1, message.arg2) ;
            // Each decoder gets a new thread, so handleMessage returns at once while the decoders
            // may still be running.
            new Thread(new QrCodeDecode(data)).start();
            new Thread(new ZBarDecode(data)).start();
            new Thread(new PDF417Decode(data)).start();
            new Thread(new ITFDecode(data)).start();
            new Thread(new DataMatrixDecode(data)).start();

        } else if (message.what == R.id.quit) {
            // Ends the message loop of the thread running this handler. Decoder threads that were
            // already started keep running.
            Looper.myLooper().quit();
        }
    }





    /**
     * Holds one frame's luminance bytes, its size in pixels, and a flag recording whether a
     * decoder has already reported a result for it.
     */
    static class DecodeData{

        private byte[] data;
        private int width;
        private int height;

        private boolean success = false;

        DecodeData(){
        }

        DecodeData(byte[] data, int width, int height){
            this.data = data;
            this.width = width;
            this.height = height;
        }

        /**
         * Synchronized so that only one of the concurrent decoder threads can win. While success
         * is false, a call stores the argument and returns true; once true is stored, every later
         * call returns false. Example: the ZBar and QR threads both find a code; whichever enters
         * first gets true and posts its text, and the other gets false and posts nothing.
         */
        public synchronized boolean isFirstSuccess(boolean success) {
            if (!this.success){
                this.success = success;
                return true;
            }else {
                return false;
            }
        }
    }



    class PDF417Decode implements Runnable {

        private DecodeData decodeData;

        PDF417Decode(DecodeData decodeData) {
            this.decodeData = decodeData;
        }

        @Override
        public void run() {
            BinaryBitmap bitmap = getBinaryBitmap(decodeData.data, decodeData.width, decodeData.height);

            try {
                // A ZXing reader that finds no code throws rather than returning null, so that
                // case ends in the catch below with only a log line.
                Result rawResult = pdf417Reader.decode(bitmap);
                if (rawResult != null) {
                    Logger.i("debug", "Got decode succeeded message pdf417:" + rawResult.getText());
                    // Only the first successful decoder for this frame sends its text; later
                    // successes are logged and dropped.
                    if (decodeData.isFirstSuccess(true)){
                        Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult.getText());
                        message.sendToTarget();
                    }

                } else {
                    Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
                    message.sendToTarget();
                }
            } catch (Exception e) {
                //ReaderException  or exception
                Logger.i("debug", "exception: " + e.getMessage());
            } finally {
                // Clears the reader's state after every attempt, whether it succeeded or failed,
                // because the same reader is used again for later frames.
                pdf417Reader.reset();
            }
        }

        /**
         * Rotates the width*height luminance plane 90 degrees clockwise: source pixel (x, y) lands
         * at row x, column height-1-y of an image that is height pixels wide. With width 4 and
         * height 3, source index 0 goes to 2, and index 11, pixel (3, 2), goes to 9. Bytes past
         * width*height in the new array stay zero.
         */
        private BinaryBitmap getBinaryBitmap(byte[] data, int width, int height) {
            byte[] rotateData = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++)
                    rotateData[x * height + height - y - 1] = data[x + y * width];
            }

            // The rotated image is height wide and width tall, hence the swapped sizes.
            // HybridBinarizer thresholds the luminance into the black-and-white bitmap the readers
            // decode.
            return new BinaryBitmap(new HybridBinarizer(CameraManager.get().buildLuminanceSource(rotateData, height, width)));
        }
    }

    class DataMatrixDecode implements Runnable {
        private DecodeData decodeData;


        DataMatrixDecode(DecodeData decodeData) {
            this.decodeData = decodeData;
        }

        @Override
        public void run() {
            // Each decoder rotates its own copy of the shared frame, so the threads never write to
            // the same array.
            BinaryBitmap bitmap = getBinaryBitmap(decodeData.data, decodeData.width, decodeData.height);

            try {
                Result rawResult = dataMatrixReader.decode(bitmap);
                if (rawResult != null) {
                    Logger.i("debug", "Got decode succeeded message DataMatrix:" + rawResult.getText());

                    if (decodeData.isFirstSuccess(true)){
                        Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult.getText());
                        message.sendToTarget();
                    }

                } else {
                    Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
                    message.sendToTarget();
                }
            } catch (Exception e) {
                Logger.i("debug", "exception: " + e.getMessage());
            } finally {
                // Reset here too, since this reader is shared by every DataMatrixDecode thread.
                dataMatrixReader.reset();
            }
        }

        private BinaryBitmap getBinaryBitmap(byte[] data, int width, int height) {
            byte[] rotateData = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++)
                    rotateData[x * height + height - y - 1] = data[x + y * width];
            }

            return new BinaryBitmap(new HybridBinarizer(CameraManager.get().buildLuminanceSource(rotateData, height, width)));
        }
    }


    class ZBarDecode implements  Runnable {
        private DecodeData decodeData;

        ZBarDecode(DecodeData decodeData) {
            this.decodeData = decodeData;
        }

        @Override
        public void run() {
            Image barcode = getImage(decodeData.data, decodeData.width, decodeData.height);

            try {
                // A nonzero return means ZBar found symbols. Zero leaves zResult null, which leads
                // to decode_failed.
                int result = mImageScanner.scanImage(barcode);
                String zResult = null;

                if (result != 0) {
                    // When several symbols are found, the loop keeps the data of the last one
                    // returned.
                    for (Symbol sym : mImageScanner.getResults()) {
                        zResult = sym.getData();
                    }
                }

                // isEmpty treats null and an empty string alike as no result.
                if (!TextUtils.isEmpty(zResult)) {
                    Logger.i("debug", "Got decode succeeded message zbar:" + zResult);
                    if (decodeData.isFirstSuccess(true)){
                        Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, zResult);
                        message.sendToTarget();
                    }

                } else {
                    Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
                    message.sendToTarget();
                }

            } catch (Exception e) {
                Logger.i("debug", "exception: " + e.getMessage());
            }
        }



        private Image getImage(byte[] data, int width, int height) {
            byte[] rotatedData = new byte[data.length];
            // In portrait the frame gets the same clockwise rotation as the ZXing paths, and the
            // width and height are swapped to match. In landscape the bytes are copied unchanged.
            if (activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        rotatedData[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                int tmp = width; // swap width and height after rotation
                width = height;
                height = tmp;
            } else {
                System.arraycopy(data, 0, rotatedData, 0, data.length);
            }
            // CameraManager's framing rectangle sets the crop, so ZBar scans only that region of
            // the image.
            Rect rect =  CameraManager.get().getFramingRectInPreview();

            // Y800 marks the data as 8-bit grayscale with one byte per pixel, so ZBar reads just
            // the width*height luminance bytes.
            Image barcode = new Image(width, height, "Y800");
            barcode.setData(rotatedData);
            barcode.setCrop(rect.left,rect.top,rect.width(), rect.height());

            return barcode;
        }
    }

    class QrCodeDecode implements  Runnable{

        private DecodeData decodeData;

        QrCodeDecode(DecodeData decodeData) {
            this.decodeData = decodeData;
        }

        @Override
        public void run() {
            BinaryBitmap bitmap = getBinaryBitmap(decodeData.data, decodeData.width, decodeData.height);

            try {
                // No QR code found surfaces as an exception caught below, not as a null result.
                Result rawResult = qrCodeReader.decode(bitmap);
                if (rawResult != null) {
                    Logger.i("debug", "Got decode succeeded message qrcode:" + rawResult.getText());
                    if (decodeData.isFirstSuccess(true)){
                        Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult.getText());
                        message.sendToTarget();
                    }

                } else {
                    Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
                    message.sendToTarget();
                }
            } catch (Exception e) {
                Logger.i("debug", "exception: " + e.getMessage());
            } finally {
                qrCodeReader.reset();
            }
        }

        private BinaryBitmap getBinaryBitmap(byte[] data, int width, int height) {
            byte[] rotateData = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++)
                    rotateData[x * height + height - y - 1] = data[x + y * width];
            }
            return new BinaryBitmap(new HybridBinarizer(CameraManager.get().buildLuminanceSource(rotateData, height, width)));
        }
    }


    class ITFDecode implements Runnable{

        private DecodeData decodeData;

        ITFDecode(DecodeData decodeData) {
            this.decodeData = decodeData;
        }

        @Override
        public void run() {
            BinaryBitmap binaryBitmap = getBinaryBitmap(decodeData.data, decodeData.width, decodeData.height);

            try {
                // decodeWithState keeps the hints set in the constructor. Plain decode would clear
                // them and try every format.
                Result result = itfReader.decodeWithState(binaryBitmap);
                if (result != null){
                    Logger.i("debug", "Got decode succeeded message zxing:" + result.getText());
                    if (decodeData.isFirstSuccess(true)){
                        Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, result.getText());
                        message.sendToTarget();
                    }
                }else{
                    Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
                    message.sendToTarget();
                }

            }catch (Exception e){
                Logger.i("debug", "exception: " + e.getMessage());
            }finally {
                // Resets the shared ITF reader after each attempt.
                itfReader.reset();
            }

        }

        private BinaryBitmap getBinaryBitmap(byte[] data, int width, int height){
            byte[] rotateData = new byte[data.length];
            for(int y = 0; y < height; y++){
                for (int x = 0; x < width;x++){
                    rotateData[x * height + height -y -1] = data[x + y*width];
                }
            }

            return new BinaryBitmap(new HybridBinarizer(CameraManager.get().buildLuminanceSource(rotateData, height, width)));
        }

    }

}
