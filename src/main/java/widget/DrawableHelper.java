/*
 * Serves either a seek bar or an EditText, with the mode fixed by the constructor. For a seek bar,
 * loadAttributes reads the indeterminate and progress drawables and replaces bitmap ones with
 * rounded, tiled shapes. For an EditText, an emoji helper kept in state backs key-listener
 * wrapping, input-connection wrapping and an enabled flag read from attributes. loadAttributes
 * sends every mode other than 0 down the EditText branch.
 */
package widget;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsSeekBar;
import android.widget.EditText;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DrawableHelper {
   /**
    * Index 0 is the indeterminate drawable and index 1 the progress drawable, matching the u(0)
    * and u(1) reads in loadAttributes.
    */
   public static final int[] INDETERMINATE_ATTRS;
   // 0: seek bar drawables, 1: emoji support for an EditText, 2: unused.
   public final int mode;
   /**
    * Holds the emoji helper in mode 1. In mode 0, it holds the first bitmap roundDrawable meets.
    */
   public Object state;
   public View view;

   static {
      int[] attrs = new int[]{android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};
      INDETERMINATE_ATTRS = attrs;
   }

   public DrawableHelper() {
      this.mode = 2;
   }

   public DrawableHelper(AbsSeekBar seekBar) {
      this.mode = 0;
      this.view = seekBar;
   }

   /**
    * The emoji helper wraps this edit text. wrapKeyListener, createInputConnection and
    * setEmojiEnabled all read it back from state.
    */
   public DrawableHelper(EditText editText) {
      this.mode = 1;
      this.view = editText;
      g1.c_2 emojiHelper = new g1.c_2();
      emojiHelper.a = new I3.c_2(editText);
      this.state = emojiHelper;
   }

   /**
    * Returns a NumberKeyListener, an existing y1.d_2 or null unchanged. Any other listener is
    * wrapped in a new y1.d_2, so wrapping is never applied twice.
    */
   public KeyListener wrapKeyListener(KeyListener listener) {
      KeyListener wrapped;
      if (!(listener instanceof NumberKeyListener)) {
         ((I3.c_2)((g1.c_2)this.state).a).getClass();
         if (listener instanceof y1.d_2) {
            wrapped = listener;
         } else if (listener == null) {
            wrapped = null;
         } else if (listener instanceof NumberKeyListener) {
            wrapped = listener;
         } else {
            wrapped = new y1.d_2(listener);
         }
      } else {
         wrapped = listener;
      }

      return wrapped;
   }

   public void loadAttributes(AttributeSet attrs, int defStyleAttr) {
      switch(this.mode) {
      case 0:
         AbsSeekBar seekBar = (AbsSeekBar)this.view;
         com.smaato.sdk.core.remoteconfig.publisher.b_2 styled = com.smaato.sdk.core.remoteconfig.publisher.b_2.D(seekBar.getContext(), attrs, INDETERMINATE_ATTRS, defStyleAttr);
         Drawable indeterminate = styled.u(0);
         if (indeterminate != null) {
            // Animation drawables are rebuilt frame by frame, so each frame can be rounded with
            // clipping while keeping the one-shot flag and every frame's duration.
            if (indeterminate instanceof AnimationDrawable) {
               AnimationDrawable source = (AnimationDrawable)indeterminate;
               int frameCount = source.getNumberOfFrames();
               AnimationDrawable rounded = new AnimationDrawable();
               rounded.setOneShot(source.isOneShot());

               for(int frame = 0; frame < frameCount; ++frame) {
                  Drawable frameDrawable = this.roundDrawable(source.getFrame(frame), true);
                  // 10000 is the top Drawable level, so each clipped frame is drawn in full.
                  frameDrawable.setLevel(10000);
                  rounded.addFrame(frameDrawable, source.getDuration(frame));
               }

               rounded.setLevel(10000);
               indeterminate = rounded;
            }

            seekBar.setIndeterminateDrawable(indeterminate);
         }

         Drawable progress = styled.u(1);
         if (progress != null) {
            // The top-level progress drawable is rounded without clipping. Inside a layer list,
            // roundDrawable clips only the progress layers.
            seekBar.setProgressDrawable(this.roundDrawable(progress, false));
         }

         styled.H();
         break;
      default:
         // The flag at index 14 defaults to true when absent. The array is recycled in finally
         // even if reading it throws.
         TypedArray array = ((EditText)this.view).getContext().obtainStyledAttributes(attrs, h.a_2.i, defStyleAttr, 0);
         boolean enabled = true;

         try {
            if (array.hasValue(14)) {
               enabled = array.getBoolean(14, true);
            }
         } finally {
            array.recycle();
         }

         this.setEmojiEnabled(enabled);
      }

   }

   /**
    * A null connection gives null. A connection already of type y1.b_2 is returned as is, so it is
    * not wrapped twice. Otherwise it is wrapped with the helper's edit text and the editor info.
    */
   public y1.b_2 createInputConnection(InputConnection connection, EditorInfo info) {
      g1.c_2 emojiHelper = (g1.c_2)this.state;
      y1.b_2 wrapped;
      if (connection == null) {
         emojiHelper.getClass();
         wrapped = null;
      } else {
         I3.c_2 helper = (I3.c_2)emojiHelper.a;
         helper.getClass();
         if (connection instanceof y1.b_2) {
            wrapped = (y1.b_2)connection;
         } else {
            wrapped = new y1.b_2((EditText)helper.b, connection, info);
         }
      }

      return wrapped;
   }

   /**
    * Does nothing when the flag is unchanged.
    */
   public void setEmojiEnabled(boolean enabled) {
      y1.g_2 watcher = (y1.g_2)((I3.c_2)((g1.c_2)this.state).a).c;
      if (watcher.c != enabled) {
         // The watcher's callback is removed from the emoji instance's callback collection while
         // holding that instance's write lock. This keeps the removal from overlapping other lock
         // holders.
         if (watcher.b != null) {
            androidx.emoji2.text.h_2 emoji = androidx.emoji2.text.h_2.a();
            S0_2 callback = watcher.b;
            emoji.getClass();
            N3.G.k(callback, "initCallback cannot be null");
            ReentrantReadWriteLock lock = emoji.a;
            ((ReadWriteLock)lock).writeLock().lock();

            try {
               emoji.b.remove(callback);
            } finally {
               ((ReadWriteLock)lock).writeLock().unlock();
            }
         }

         watcher.c = enabled;
         // On enabling, the current load state from the emoji instance is passed along with
         // watcher.a.
         if (enabled) {
            int loadState = androidx.emoji2.text.h_2.a().b();
            y1.g_2.a(watcher.a, loadState);
         }
      }

   }

   /**
    * Recurses through drawables. A b1.b_2 is returned as is. A LayerDrawable is copied with every
    * layer rounded, clipping only the progress and secondaryProgress layers. A BitmapDrawable
    * becomes a rounded ShapeDrawable. Other types come back unchanged.
    */
   public Drawable roundDrawable(Drawable drawable, boolean clip) {
      Drawable rounded;
      boolean clipLayer;
      if (drawable instanceof b1.b_2) {
         ((b1.c_2)((b1.b_2)drawable)).getClass();
         rounded = drawable;
      } else if (drawable instanceof LayerDrawable) {
         LayerDrawable source = (LayerDrawable)drawable;
         int layerCount = source.getNumberOfLayers();
         Drawable[] layers = new Drawable[layerCount];

         int index;
         for(index = 0; index < layerCount; ++index) {
            int id = source.getId(index);
            clipLayer = true;
            if (id != android.R.id.progress && id != android.R.id.secondaryProgress) {
               clipLayer = false;
            }

            layers[index] = this.roundDrawable(source.getDrawable(index), clipLayer);
         }

         LayerDrawable copy = new LayerDrawable(layers);

         // Ids, gravity, sizes and all insets are copied per layer so the copy lays out like the
         // source and id lookups still work.
         for(index = 0; index < layerCount; ++index) {
            copy.setId(index, source.getId(index));
            copy.setLayerGravity(index, source.getLayerGravity(index));
            copy.setLayerWidth(index, source.getLayerWidth(index));
            copy.setLayerHeight(index, source.getLayerHeight(index));
            copy.setLayerInsetLeft(index, source.getLayerInsetLeft(index));
            copy.setLayerInsetRight(index, source.getLayerInsetRight(index));
            copy.setLayerInsetTop(index, source.getLayerInsetTop(index));
            copy.setLayerInsetBottom(index, source.getLayerInsetBottom(index));
            copy.setLayerInsetStart(index, source.getLayerInsetStart(index));
            copy.setLayerInsetEnd(index, source.getLayerInsetEnd(index));
         }

         rounded = copy;
      } else if (drawable instanceof BitmapDrawable) {
         BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
         Bitmap bitmap = bitmapDrawable.getBitmap();
         // Only the first bitmap is kept; later calls leave state alone.
         if ((Bitmap)this.state == null) {
            this.state = bitmap;
         }

         // Eight radii, an x and a y for each of the four corners, all 5, so every corner is
         // rounded equally.
         RoundRectShape shape = new RoundRectShape(new float[]{5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F}, null, null);
         ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
         // The bitmap repeats along x and stretches its edge along y, keeping the source
         // drawable's color filter.
         BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
         shapeDrawable.getPaint().setShader(shader);
         shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
         // With clip set, the shape is wrapped in a ClipDrawable (gravity 3, orientation 1), so
         // how much of it shows follows its level.
         if (clip) {
            rounded = new ClipDrawable(shapeDrawable, 3, 1);
         } else {
            rounded = shapeDrawable;
         }
      } else {
         rounded = drawable;
      }

      return rounded;
   }
}
