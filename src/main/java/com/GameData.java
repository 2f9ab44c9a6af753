/*
 * Keeps match statistics, option values and a boolean win grid in MIDP record stores, and holds
 * per-slot game state in arrays sized for three slots. The statistics are 18 int records in
 * "chinachesszhanji", two per mode (played, then won). getPageStats loads them into the static
 * pageRecords cache on first use, and recordWin bumps the cache and rewrites the matching records.
 * The options are four ints in record 1 of "chinachessoption", cached in optionValues. saveOptions
 * writes through that cache, so loadOptions must run first. The GameCanvas.wins grid is serialized
 * row by row into record 1 of "GOLD".
 */
package com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class GameData {
   /**
    * Only set by the one-argument constructor; the no-argument constructor leaves it null.
    */
   private SearchEngine controller;
   public int[][] stats = new int[3][5];
   // Two ints per mode: games played, then games won.
   private static int[] pageRecords;
   /**
    * Four option ints, mirrored from the single options record; a fresh store defaults to {0, 0,
    * 0, 1}.
    */
   private static int[] optionValues;
   public boolean[] slotUsed = new boolean[3];
   /**
    * One 256-byte board per slot, indexed like the other slot arrays.
    */
   public byte[][] boards = new byte[3][256];
   public int[] puzzleLevels = new int[3];
   public int[] selectedItems = new int[3];
   public byte[] roleIndexes = new byte[3];
   public int[] counters = new int[3];
   public byte[] clearsLeft = new byte[3];
   public boolean[] flippedFlags = new boolean[3];
   public boolean[] heroDuelModes = new boolean[3];
   public int[] sidesToMove = new int[3];

   public GameData(SearchEngine controller) {
      this.controller = controller;
   }

   public GameData() {
   }

   // Returns {games played, win percentage} for the given mode.
   public static int[] getPageStats(int i) {
      if(pageRecords == null) {
         try {
            RecordStore store = RecordStore.openRecordStore("chinachesszhanji", true);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(output);
            // First run: create 18 records, each holding a 4-byte zero, so record IDs 1 to 18 map
            // to cache indexes 0 to 17.
            if(store.getNumRecords() == 0) {
               pageRecords = new int[18];
               dataOutput.writeInt(0);
               byte[] bytes = output.toByteArray();

               for(int index = 0; index < 18; ++index) {
                  store.addRecord(bytes, 0, bytes.length);
               }
               store.closeRecordStore();
            } else {
               // Record IDs start at 1, hence index + 1; the 18 four-byte records are joined into
               // one buffer and then read back as ints.
               for(int index = 0; index < 18; ++index) {
                  dataOutput.write(store.getRecord(index + 1));
               }

               ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
               DataInputStream dataInput = new DataInputStream(input);
               if(pageRecords == null) {
                  pageRecords = new int[18];
               }

               for(int index = 0; index < 18; ++index) {
                  pageRecords[index] = dataInput.readInt();
               }

               store.closeRecordStore();
            }
         } catch (Exception exception) {
            System.out.println((new StringBuffer(String.valueOf(exception.getMessage()))).append("\n取保存信息出现异常").toString());
         }
      }

      // Mode i uses cache indexes 2i (played) and 2i+1 (won). For example, with i = 2, played 8
      // and won 3, the result is {8, 3*100/8 = 37}, using integer division.
      int[] result = new int[2];
      result[0] = pageRecords[i << 1];
      // With no games played, the percentage is fixed at 0 instead of dividing by zero.
      if(result[0] == 0) {
         result[1] = 0;
      } else {
         result[1] = pageRecords[(i << 1) + 1] * 100 / pageRecords[i << 1];
      }

      return result;
   }

   public static void recordWin(int i, boolean won) {
      try {
         // Loads the cache from the store, so the increments below start from the persisted
         // counts.
         if(pageRecords == null) {
            getPageStats(i);
         }
         RecordStore store = RecordStore.openRecordStore("chinachesszhanji", true);

         ++pageRecords[i << 1];
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         DataOutputStream dataOutput = new DataOutputStream(output);
         dataOutput.writeInt(pageRecords[i << 1]);
         byte[] bytes = output.toByteArray();
         // Record ID 2i+1 holds the played count for mode i. Only the changed records are
         // rewritten, not all 18.
         store.setRecord((i << 1) + 1, bytes, 0, bytes.length);
         if(won) {
            ++pageRecords[(i << 1) + 1];
            // Clears the buffer so toByteArray returns only the new won count. Reusing
            // bytes.length is valid because every int is 4 bytes.
            output.reset();
            dataOutput.writeInt(pageRecords[(i << 1) + 1]);
            // Record ID 2i+2 holds the won count for mode i.
            store.setRecord((i << 1) + 2, output.toByteArray(), 0, bytes.length);
         }
         store.closeRecordStore();

      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   public static int[] loadOptions() {
      if(optionValues == null) {
         try {
            RecordStore store = RecordStore.openRecordStore("chinachessoption", true);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(output);
            // An empty store gets one 16-byte record with the defaults, matching the in-memory
            // values set just above.
            if(store.getNumRecords() == 0) {
               optionValues = new int[4];
               optionValues[3] = 1;

               int index;
               for(index = 0; index < 4; ++index) {
                  if(index < 3) {
                     dataOutput.writeInt(0);
                  } else {
                     dataOutput.writeInt(1);
                  }
               }

               byte[] bytes = output.toByteArray();
               store.addRecord(bytes, 0, bytes.length);
               store.closeRecordStore();
            } else {
               // All four options live in record 1, which is read back as four consecutive ints.
               dataOutput.write(store.getRecord(1));
               ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
               DataInputStream dataInput = new DataInputStream(input);
               if(optionValues == null) {
                  optionValues = new int[4];
               }

               for(int index = 0; index < 4; ++index) {
                  optionValues[index] = dataInput.readInt();
               }

               store.closeRecordStore();
            }
         } catch (Exception exception) {
            System.out.println((new StringBuffer(String.valueOf(exception.getMessage()))).append("\n取保存信息出现异常").toString());
         }
      }

      return optionValues;
   }

   public static void saveOptions(int[] values) {
      try {
         RecordStore store = RecordStore.openRecordStore("chinachessoption", true);
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         DataOutputStream dataOutput = new DataOutputStream(output);

         for(int index = 0; index < 4; ++index) {
            // Updates the cache as well as the store, so later loadOptions calls return the new
            // values without rereading.
            optionValues[index] = values[index];
            dataOutput.writeInt(values[index]);
         }

         byte[] bytes = output.toByteArray();
         store.setRecord(1, bytes, 0, bytes.length);
         store.closeRecordStore();
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   public static void saveWins() {
      try {
         RecordStore store = RecordStore.openRecordStore("GOLD", true);
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         DataOutputStream dataOutput = new DataOutputStream(output);

         for(int row = 0; row < GameCanvas.wins.length; ++row) {
            for(int column = 0; column < GameCanvas.wins[0].length; ++column) {
               // One byte per cell, written in row-major order. The column count is taken from row
               // 0, so every row must be that wide.
               dataOutput.writeBoolean(GameCanvas.wins[row][column]);
            }
         }

         byte[] bytes = output.toByteArray();
         // The first save adds the record, which gets ID 1. Later saves overwrite that record.
         if(store.getNumRecords() != 0) {
            store.setRecord(1, bytes, 0, bytes.length);
         } else {
            store.addRecord(bytes, 0, bytes.length);
         }

         store.closeRecordStore();
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   public static void loadWins() {
      try {
         RecordStore store = RecordStore.openRecordStore("GOLD", true);
         // With nothing saved, GameCanvas.wins keeps its current contents.
         if(store.getNumRecords() == 0) {
            store.closeRecordStore();
         } else {
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream input = new ByteArrayInputStream(record);
            DataInputStream dataInput = new DataInputStream(input);

            for(int row = 0; row < GameCanvas.wins.length; ++row) {
               for(int column = 0; column < GameCanvas.wins[0].length; ++column) {
                  // Reads cells in the same row-major order as saveWins. If the record holds fewer
                  // cells than the grid, readBoolean throws and the remaining cells keep their old
                  // values.
                  GameCanvas.wins[row][column] = dataInput.readBoolean();
               }
            }

         }
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }
}
