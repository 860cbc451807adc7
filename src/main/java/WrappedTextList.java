/*
 * Word-wraps a byte string of font glyph indices into rows and draws a scrolling window of them
 * inside the sprite's bounds. setBounds must come first: it derives visibleRows from the font's
 * cell height and allocates the row arrays. setText splits the text into entries of pixel width
 * and start offset, closed by an end marker, and layoutRows turns topIndex into an x and y for
 * each visible row. paint reads these arrays, with cursor marking the selected row.
 */
import javax.microedition.lcdui.Graphics;

public class WrappedTextList extends Sprite {

   public final byte borderSize = 1;
   public DataArchive font;
   public final byte spacing = 4;
   public final byte padding = 1;
   public byte rightMargin;
   public byte columns;
   public byte visibleRows;
   public byte gap;
   public int[] rowStartX; 
   public int[] rowY;
   /**
    * Entry i's row spans textData from entryOffsets[i] up to entryOffsets[i+1], so entryCount is
    * one more than the number of rows because of the end marker.
    */
   public int[] entryWidths;
   public int[] entryOffsets;
   public byte[] textData;
   public byte[] prefixText;
   public byte cursor;
   public byte entryCount;
   public byte topIndex;
   public boolean[] greyed;
 
   public byte getCursor() {
      return this.cursor;
   }
   
   

   public void moveUp() {
      if (this.cursor > 0) {
         this.cursor--;
         if (this.cursor < this.topIndex) {
            this.topIndex = this.cursor;
            this.layoutRows();
         }
      }

   }

   public void moveDown() {
      // entryCount-2 is the last real row. When the cursor passes the window's bottom, topIndex
      // moves so it becomes the last visible row: cursor 4 with 4 visible rows gives topIndex 1.
      if (this.cursor < this.entryCount-2) {
         this.cursor++;
         if (this.cursor - this.visibleRows + 1 > this.topIndex) {
            this.topIndex = (byte)(this.cursor - this.visibleRows + 1);
            this.layoutRows();
         }
      }

   }

   public void scrollDown() {
    
      // Stops once the last row is inside the window, the same test paint uses for the lower
      // scroll mark.
      if (this.topIndex + this.visibleRows < this.entryCount - 1) {
         this.topIndex++;
         this.layoutRows();
      }

    
   }

   public void scrollUp() {
      if (this.entryCount != 0) {
         this.topIndex--;
         if (this.topIndex < 0) {
            this.topIndex = 0;
         }

         this.layoutRows();
      }
   }

   public WrappedTextList(DataArchive ft, boolean keepCursor) {
      this.gap = 2;
      this.cursor = -1;
      this.entryCount = 0;
      this.topIndex = 0;
      this.flags = 0;
      this.textData = null;
     
      this.font = ft;
      // A cursor of -1 means no selection bar; keepCursor selects the first row instead.
      if (keepCursor) {
         this.cursor = 0;
      }

   }

   /**
    * Capacity is columns times visibleRows entries and addEntry doubles it when full, so 5 visible
    * rows grow 5, 10, 20. Widths and offsets are copied, greyed starts all false, and one column,
    * as from setBounds, drops the old entries.
    */
   private void growCapacity(int newColumns) {
      int[] newData = new int[newColumns * this.visibleRows];
      int[] newEntries = new int[newColumns * this.visibleRows];
      boolean[] greyed = new boolean[newColumns * this.visibleRows];

      if (newColumns > 1) {
         for(byte i = 0; i < this.columns * this.visibleRows; ++i) {
            newData[i] = this.entryWidths[i];
            newEntries[i] = this.entryOffsets[i];
         }
      }

      this.columns = (byte)newColumns;
      this.entryWidths = newData;
      this.entryOffsets = newEntries;
      this.greyed = greyed;
   }

   private void addEntry(int width, int offset) {
      if (this.entryCount == this.columns * this.visibleRows) {
         this.growCapacity(this.columns + this.columns);
      }

      this.entryWidths[this.entryCount] = width;
      this.entryOffsets[this.entryCount] = offset;
      ++this.entryCount;
   }

   public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
      // Each row takes a cell height plus a gap: height 60, gap 2 and cell height 10 give 58 / 12
      // = 4 rows, one of which goes to the header if prefixText is already set.
      this.visibleRows = (byte)((height - this.gap) / (this.gap + this.font.cellHeight));

      if (this.prefixText != null && visibleRows > 0) {
         --this.visibleRows;
      }
          
       
      this.rowStartX = new int[this.visibleRows];
      this.rowY = new int[this.visibleRows];
      this.growCapacity(1);
   }
   
  
   public void setText(byte[] text) {
      if (this.textData == null) { 
         this.textData = text;
      } else {
         byte[] oldText = this.textData;
         // Old and new text are joined with one line-break byte between them.
         byte[] combined = new byte[oldText.length + text.length + 1];
         int i;
         for(i = 0; i < oldText.length; ++i) {
            combined[i] = oldText[i]; 
         }
         combined[i] = -112;   // line break between old and new text
         for(int j = 0; j < text.length; ++j) { 
            combined[i + j + 1] = text[j];
         }
        
         // clear resets entryCount and topIndex, so the whole joined text is wrapped again from
         // offset 0.
         this.clear();
         this.textData = combined; 
      }
    
      int pos = 0;
      int length = textData.length;
    
      int wordStart = 0;

      
      while(pos < length) {  //lines loop

         wordStart = pos;   // a line starts where the last one stopped
         while(wordStart < length && this.textData[wordStart] == -113) { // skip leading spaces
            ++wordStart;   
         }
         
         boolean lineDone = false;
         int lineWidth = 0; 
         // A row's offset is its first non-space byte, so painting starts at a glyph; spaces
         // skipped here are ignored for the row's first word.
         int lineStart = wordStart;
         
         while(!lineDone && pos < length && (lineWidth + padding + 1) < width - rightMargin ) {  // fill line

            if (this.textData[pos] == -112) {  //line break
               ++pos;
               lineDone = true;
            } else {

               byte spaceCount = 0;
               while(pos < length && this.textData[pos] == -113) {   // count spaces before the word
                  ++pos;
                  ++spaceCount;
               }

               int w = 0;

               // A word is its glyph widths plus one pixel between glyphs, the same advance paint
               // uses, so aligned rows match their measured width.
               for(wordStart = pos; pos < length && this.textData[pos] != -113 && this.textData[pos] != -112; ++pos) {
                  if (w > 0) {
                     ++w;
                  }

                  w += this.font.widths[DataArchive.toUnsigned(this.textData[pos])];
               }

               // The first word of a row is taken even if too wide. Later words add 4 per space
               // before them: with width 100, two 17-pixel words give 17 + 4 + 17 = 38, since 40 <
               // 100. A word that does not fit sends pos back so it opens the next row.
               if (lineWidth <= 0) {
                  lineWidth = w;
               } else if (lineWidth + spaceCount * this.spacing + w + padding + 1 < width - rightMargin) {
                  lineWidth += spaceCount * this.spacing + w;
               } else {
                  pos = wordStart;
                  lineDone = true;
               }

            }
         }
     
         this.addEntry(lineWidth, lineStart);
     
      }

      // The end marker's offset is the text length, closing the last row; empty text leaves only
      // this entry.
      this.addEntry(0, length);  //end marker
      this.layoutRows();
   }

   private int computeX(int i) {
      int x;
     
      // Bit 2 centres, bit 4 right-aligns and otherwise rows start at padding; width 100 and row
      // width 38 centre at x + 31.
      if ((this.flags & 2) != 0) {   // center
         x = this.x + (this.width - this.entryWidths[this.topIndex + i]) / 2;
       
      } else if ((this.flags & 4) != 0) { //right flag
         x = this.x + (this.width - this.entryWidths[this.topIndex + i] - 1);
     
      } else {   //left
         x = this.x + padding;
      }

      return x;
   }

   private int computeRowY(int i) {
      int y;
      // Each row sits a cell height plus gap below the previous one, so rows must be computed from
      // 0 upward.
      if (i > 0) {
         y = this.rowY[i - 1] + this.font.cellHeight + this.gap;
      } else {
         y = this.y + this.gap;
         if (this.prefixText != null) {
            y += this.font.cellHeight + this.gap;
         }
      }

      return y;
   }

   public void layoutRows() {  //compute x y
    
      // Bit 8 shares the leftover height equally among the gaps: height 60, cell 10 and 4 full
      // rows without header give (60 - 40) / 5 = 4, while 2 rows give (60 - 20) / 3 = 13.
      if ((this.flags & 8) != 0) {   //spread rows over the height
         if (this.entryCount - 1 >= this.visibleRows) {
            if (this.prefixText != null) {
               this.gap = (byte)((this.height - (this.visibleRows + 1) * this.font.cellHeight) / (this.visibleRows + 1));
            } else {
               this.gap = (byte)((this.height - this.visibleRows * this.font.cellHeight) / (this.visibleRows + 1));
            }
         } else if (this.prefixText != null) {
            this.gap = (byte)((this.height - this.entryCount * this.font.cellHeight) / this.entryCount);
         } else {
            this.gap = (byte)((this.height - (this.entryCount - 1) * this.font.cellHeight) / this.entryCount);
         }
      }  else { 
        this.gap = 2;   //fixed gap
        

      }
      int i;
      for(i = 0; i < this.visibleRows; ++i) {   
         this.rowStartX[i] = this.computeX(i);
         this.rowY[i] = this.computeRowY(i);
      }
  
   }

   public void paint(Graphics g) {
      
      if (this.textData == null) {
         return;
      }
     
      super.paint(g);
      int markX;
      
      if (this.cursor > -1) {
         int colour;
         if (this.greyed[this.cursor]) {
            colour = 0; //black
         } else {
            colour = 0x78; 
         }
         
         g.setColor(colour);
         // The bar's row is clamped to the last visible row.
         g.fillRect(this.x, this.rowY[Math.min(this.rowY.length - 1, this.cursor - this.topIndex)] - 1, this.width - rightMargin, this.font.cellHeight + 2);
         // With a selection the scroll marks sit 10 pixels from the canvas's right edge; otherwise
         // at the list's inner right edge.
         markX = Sprite.canvas.getWidth() - 10 ;   
      } else {   //null cursor (no selection)
         markX = this.x + this.width - rightMargin;
      }

      if (this.topIndex > 0) {   // more rows above
         this.font.drawGlyph(g, (byte)'^', markX, this.y + this.height - 22);
      }

      if (this.topIndex + this.visibleRows < this.entryCount - 1) {   // more rows below
         this.font.drawGlyph(g, (byte)'_', markX, this.y + this.height - 12);
      }

      if (this.prefixText != null) {
         int headerWidth = 0;

         // The header is measured first, then centred above the rows.
         for(int i = 0; i < this.prefixText.length; ++i) {
            switch(this.prefixText[i]) {
            case -113:
             
               headerWidth += 4;
               break;
            case -112:
               break;
            default:
               headerWidth += this.font.widths[DataArchive.toUnsigned(this.prefixText[i])] + padding;
            }
         }

         int headerX = this.x + (this.width - headerWidth) / 2;

         for(int i = 0; i < this.prefixText.length; ++i) {
            switch(this.prefixText[i]) {
            case -113:
              
               headerX += 4;
               break;
            case -112:
               break;
            default:
               headerX += this.font.drawGlyph(g, this.prefixText[i], headerX, this.y + this.gap) + padding;
            }
         }
      }

      for(int row = 0; row < this.visibleRows && this.topIndex + row < this.entryCount - 1; ++row) {
         
         int glyphX = this.rowStartX[row];
         int glyphY = this.rowY[row];
         int start = this.entryOffsets[this.topIndex + row];
         int end = this.entryOffsets[this.topIndex + row + 1];

         for(int i = start; i < end; ++i) {
            switch(this.textData[i]) {
            case -113:                      //space
               glyphX += 4;
               break;
            case -112:
               break;
            default:
               glyphX += this.font.drawGlyph(g, this.textData[i], glyphX, glyphY);
               if (i + 1 < end && this.textData[i + 1] != -113) {  //one pixel between glyphs
                  ++glyphX;
               }
            }
         }

      }

   }

   /**
    * Only counts and text are reset; the arrays are kept for the next setText.
    */
   public void clear() {
      this.entryCount = 0;
      this.topIndex = 0;
      this.textData = null;
   }
}
