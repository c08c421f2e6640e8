/*
 * Binds three seek bars to the collage layout's outer padding, horizontal spacing and vertical
 * spacing, each with a text label that shows the number. Dragging a bar writes its value into the
 * layout at once and updates the label. attachTo and bringToFront both call refreshValues, which
 * reads the three values back from the layout and pushes them into the labels and bars. The panel
 * therefore reflects any change made elsewhere since it was last shown.
 */
package app.collage.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

public class SpacingPanel {

    private View panelView;

    private JigsawModelLayout collageLayout;
    private TextView paddingValueText;
    private AppCompatSeekBar paddingSeekBar;

    private TextView spacingXText;
    private AppCompatSeekBar spacingXSeekBar;

    private TextView spacingYText;
    private AppCompatSeekBar spacingYSeekBar;

    public SpacingPanel(GridCollageActivity activity, JigsawModelLayout collageLayout) {
        this.collageLayout = collageLayout;
        panelView = activity.getLayoutInflater().inflate(LayoutIds.spacing_panel, null);
        // Returning true consumes touches, so they do not reach views behind the panel.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        paddingValueText = (TextView) panelView.findViewById(ResourceIds.padding_text);
        paddingSeekBar = (AppCompatSeekBar) panelView.findViewById(ResourceIds.padding_seek_bar);
        paddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser guard stops the setProgress calls in refreshValues from writing the
                // same value back into the layout.
                if (fromUser) {
                    // Padding and horizontal spacing are passed along with the layout's current
                    // width and height, while setSpacingY below takes the value alone.
                    SpacingPanel.this.collageLayout.setOuterPadding(progress, SpacingPanel.this.collageLayout.getWidth(), SpacingPanel.this.collageLayout.getHeight());
                    SpacingPanel.this.paddingValueText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        spacingXText = (TextView) panelView.findViewById(ResourceIds.spacing_x_text);
        spacingXSeekBar = (AppCompatSeekBar) panelView.findViewById(ResourceIds.spacing_x_seek_bar);
        spacingXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    SpacingPanel.this.collageLayout.setSpacingX(progress,  SpacingPanel.this.collageLayout.getWidth(), SpacingPanel.this.collageLayout.getHeight());
                    SpacingPanel.this.spacingXText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        spacingYText = (TextView) panelView.findViewById(ResourceIds.spacing_y_text);
        spacingYSeekBar = (AppCompatSeekBar) panelView.findViewById(ResourceIds.spacing_y_seek_bar);
        spacingYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    SpacingPanel.this.collageLayout.setSpacingY(progress);
                    SpacingPanel.this.spacingYText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Adds panelView as a new child each time it is called; bringToFront only reorders the
     * container's existing children.
     */
    public void attachTo(FrameLayout container) {
        container.addView(panelView);
        refreshValues();
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(panelView);
        refreshValues();
    }

    public void refreshValues() {
        // Only the left padding is read back as the padding value.
        int padding = collageLayout.getPaddingLeft();
        paddingValueText.setText("" + padding);
        // This setProgress call is not from the user, so the listeners above leave the layout
        // alone. SeekBar clamps a value above its maximum, while the label still shows the
        // unclamped number.
        paddingSeekBar.setProgress(padding);

        int hSpacing = collageLayout.getSpacingX();
        spacingXText.setText("" + hSpacing);
        spacingXSeekBar.setProgress(hSpacing);

        int vSpacing = collageLayout.getSpacingY();
        spacingYText.setText("" + vSpacing);
        spacingYSeekBar.setProgress(vSpacing);
    }
}
