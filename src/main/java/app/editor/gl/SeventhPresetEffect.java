package app.editor.gl;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Sharpen, one-sided: 0 leaves the image as it is, 100 gives sharpness 4. The shader steps one
 * pixel, so it needs the output size.
 */
public class SeventhPresetEffect extends PresetEffect {
    private int widthFactorLocation;
    private int heightFactorLocation;

    public SeventhPresetEffect() {
        super(GPUImageSharpenFilter.SHARPEN_VERTEX_SHADER, GPUImageSharpenFilter.SHARPEN_FRAGMENT_SHADER,
                "sharpness", 0, 0f, 4f);
    }

    @Override
    public void onInit() {
        super.onInit();
        widthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        heightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloat(widthFactorLocation, 1.0f / width);
        setFloat(heightFactorLocation, 1.0f / height);
    }
}
