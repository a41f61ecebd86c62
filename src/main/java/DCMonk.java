/*
 * Runs a staged startup on the canvas, then passes updates, painting and input to the active
 * scene. Before the scene starts, each update call runs one loading step. The steps build the
 * frame table, the bitmap fonts and scroll arrows shared with Dialog, the menu scene and the
 * screen records. paint shows a progress bar. Its first half follows these steps, and its second
 * half follows the scene's reported progress until that reads -1.
 */
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DCMonk extends BaseCanvas {

   /**
    * When false, every panel gets a null image and null font data, so each receives only the
    * device Font.
    */
   public static boolean useImages = true;
   private boolean ready;
   private boolean loading;
   private int loadSteps;
   private int loadStep;
   private Scene menuScene;
   private Scene activeScene;
   private Scene nextScene;
   /**
    * Progress last read from the active scene. Once it is -1, update stops reading it and paint
    * draws the scene instead of the bar.
    */
   private int sceneProgress;
   private boolean recordsLoaded;
   private BitmapFont normalPanel;
   private BitmapFont highlightPanel;
   private BitmapFont textPanel;
   private BitmapFont shadowPanel;
   private static int barTop = 0;
   private static int barHeight = 0;

   /**
    * The first call only arms loading, and each later call runs one step. The call after step 5
    * starts the menu scene, so the scene begins on the eighth call.
    */
   public final void update(int elapsed) {
      if(!this.ready) {
         if(!this.loading) {
            this.loadSteps = 6;
            this.loadStep = 0;
            this.loading = true;
         } else if(this.loadStep < this.loadSteps) {
            switch(this.loadStep) {
            case 0:
               FrameTable.initialize();
               break;
            case 1:
               Image normalImage = null;
               Image highlightImage = null;
               Image textImage = null;
               Font plainFont = Font.getFont(32, 0, 8);
               Font boldFont = Font.getFont(32, 1, 8);

               try {
                  if(useImages) {
                     normalImage = Screen.getImage(131074);
                     highlightImage = Screen.getImage(65537);
                     textImage = Screen.getImage(131072);
                  }

                  this.normalPanel = new BitmapFont(normalImage, useImages?Screen.loadFontData(131075):null, plainFont, 4785920, 16044176);
                  this.highlightPanel = new BitmapFont(highlightImage, useImages?Screen.loadFontData(65538):null, boldFont, 16580352, 3938583);
                  this.textPanel = new BitmapFont(textImage, useImages?Screen.loadFontData(131073):null, boldFont, 16580352, 12079104);
                  this.shadowPanel = new BitmapFont(textImage, useImages?Screen.loadFontData(131073):null, boldFont, 14999889, 12079104);
                  Dialog.textPanel = this.textPanel;
                  Dialog.normalPanel = this.normalPanel;
                  Dialog.highlightPanel = this.highlightPanel;
                  Dialog.shadowPanel = this.shadowPanel;
                  Screen.setSoftKeyFont(this.highlightPanel);
               } catch (IOException e) {
                  ;
               }
               break;
            case 2:
               Animator upArrow = new Animator(new int[]{393221, 393223, 393222});
               Animator downArrow = new Animator(new int[]{393224, 393226, 393225});
               Dialog.upArrow = upArrow;
               Dialog.downArrow = downArrow;
               Dialog.upArrowHeight = 0;

               int sequence;
               // Each sequence is selected before its height is read. The reserved height is the
               // tallest plus 2: sequences 7 and 9 pixels high give 11.
               for(sequence = 0; sequence < upArrow.getSequenceCount(); ++sequence) {
                  upArrow.setSequence(sequence, -1, true);
                  Dialog.upArrowHeight = Math.max(Dialog.upArrowHeight, upArrow.getHeight() + 2);
               }

               Dialog.downArrowHeight = 0;

               for(sequence = 0; sequence < downArrow.getSequenceCount(); ++sequence) {
                  downArrow.setSequence(sequence, -1, true);
                  Dialog.downArrowHeight = Math.max(Dialog.downArrowHeight, downArrow.getHeight() + 2);
               }
               break;
            case 3:
               this.menuScene = new Scene(65536, new GameScreen(this, this.textPanel, this.normalPanel, this.highlightPanel));
               break;
            case 4:
               this.loadRecords();
               break;
            case 5:
               for(int i = 0; i < FrameTable.size(); ++i) {
                  FrameTable.loadNext();
               }
            }

            ++this.loadStep;
         } else {
            this.ready = true;
            this.loading = false;
            this.nextScene = this.menuScene;
            this.startScene();
         }
      } else {
         // A scene change set through nextScene takes effect here, at the start of the next
         // update.
         if(this.nextScene != this.activeScene) {
            this.activeScene = this.nextScene;
         }

         if(this.activeScene != null) {
            this.activeScene.update(elapsed);
            if(this.sceneProgress != -1) {
               this.sceneProgress = this.activeScene.getProgress();
            }
         }
      }

   }

   /**
    * Each record is 11 bytes: a slot byte, a record id int, a frame table flag byte, an image id
    * int and a flags byte. recordsLoaded turns later calls into no-ops until restart clears it.
    */
   private void loadRecords() {
      if(!this.recordsLoaded) {
         DataBuffer buffer = Screen.openBuffer(7536659);
         int read = 0;
         int size = buffer.getSize();

         readLoop:
         try {
            // DataBuffer rethrows EOFException unchecked; this keeps the catch below legal
            if(false) {
               throw new EOFException();
            }

            while(true) {
               // Stops once the counted bytes reach the size, for example two records for 22
               // bytes. A truncated final record instead throws EOFException from a read, and the
               // catch below absorbs it.
               if(read >= size) {
                  break readLoop;
               }

               int slot = buffer.readUnsignedByte();
               int recordId = buffer.readInt();
               boolean fromFrameTable = buffer.readUnsignedByte() == 1;
               int imageId = buffer.readInt();
               int flags = buffer.readUnsignedByte();
               read += 11;
               ImageBuffer imageBuffer = null;
               // Image id -1 configures the slot with a null Image. Otherwise the flag picks
               // either a frame table image or a fresh load.
               if(imageId != -1) {
                  if(fromFrameTable) {
                     imageBuffer = FrameTable.getImage(imageId);
                  } else {
                     imageBuffer = new ImageBuffer(imageId);
                  }
               }

               Image image = null;
               if(imageBuffer != null) {
                  image = imageBuffer.image;
               }

               Screen.configureScreen(slot, recordId, image, flags);
            }
         } catch (EOFException e) {
            ;
         }

         this.recordsLoaded = true;
      }

   }

   public final void paint(Graphics graphics) {
      // Drawing is immediate: the canvas's Graphics becomes the buffer's target, so drawProgress
      // draws the bar on this paint.
      Screen.getBufferedGraphics().attach(graphics);
      // Loading fills 0 to 50 percent; loadStep 3 of 6 gives 25.
      if(this.loading) {
         int percent = this.loadStep * 50 / this.loadSteps;
         drawProgress(percent);
      } else if(this.activeScene != null) {
         if(this.sceneProgress != -1) {
            // Scene progress 0 to 100 maps onto 50 to 100; a progress of 60 gives 80.
            int percent = 50 + (this.sceneProgress >> 1);
            drawProgress(percent);
         } else {
            this.activeScene.paint(graphics);
         }
      }

   }

   public final void pointerPressed(int x, int y) {
      if(!this.loading) {
         if(this.activeScene != null) {
            this.activeScene.pointerPressed(x, y);
         }

      }
   }

   /**
    * Event 1 pauses the scene and event 5 resumes it. Other events, and all events during loading,
    * are ignored.
    */
   public final void handleSystemEvent(int event) {
      if(!this.loading) {
         if(this.activeScene != null) {
            if(event == 1) {
               this.activeScene.pause();
            } else if(event == 5) {
               this.activeScene.resume();
            }
         }

      }
   }

   public final void restart(int languageIndex) {
      if(this.ready) {
         this.menuScene.reset();
      }

      Screen.setLanguageIndex(languageIndex);
      this.recordsLoaded = false;
      this.loadRecords();
   }

   private static void drawProgress(int percent) {
      BufferedGraphics buffer = Screen.getBufferedGraphics();
      buffer.setClip(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
      buffer.setColor(16777215);
      buffer.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
      // Bar height and top are computed on the first call only and cached in static fields. Height
      // is screenHeight * 8 / 208 with a minimum of 5, so 320 gives 12.
      if(barHeight == 0) {
         barHeight = Screen.getScreenHeight() * 8 / 208;
         if(barHeight < 5) {
            barHeight = 5;
         }

         barTop = Screen.getScreenHeight() - barHeight >> 1;
      }

      // The bar spans half the width and is centered. Width 240 gives barWidth 120 at x 60, and 50
      // percent fills (120 - 4) * 50 / 100 = 58 pixels inside a 2-pixel inset.
      int barWidth = Screen.getScreenWidth() * 88 / 176;
      int barLeft = Screen.getScreenWidth() - barWidth >> 1;
      int fillWidth = (barWidth - 4) * percent / 100;
      buffer.setColor(0);
      buffer.drawRect(barLeft, barTop, barWidth - 1, barHeight - 1);
      buffer.fillRect(barLeft + 2, barTop + 2, fillWidth, barHeight - 4);
   }
}
