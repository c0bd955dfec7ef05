package app.rentatia;

import app.layout.Color;

import game.GameConfig;

import java.nio.ByteBuffer;

import shape.EngineState;

public class FlatTable {
    public Object buffer;
    public int bbPos;
    public int vtableStart;
    public int vtableLength;

    public Object sharedInstance;

    // Any mode other than 1 only attaches the shared engine state.
    public FlatTable(int mode) {
        if (mode != 1) {
            // The shared EngineState is created on first use and reused by every later instance.
            if (EngineState.instance == null) {
                EngineState.instance = new EngineState();
            }
            this.sharedInstance = EngineState.instance;
            return;
        }
        // Here buffer holds a Color. compute_offset and indirect need a ByteBuffer, so reset must
        // supply one first.
        this.buffer = new Color(Color.WHITE);
        this.bbPos = 0;
        this.vtableStart = 0;
        this.vtableLength = 0;
    }

    public FlatTable(Color color, int seed, int index) {
        this(color.red, color.green, color.blue, seed, index);
    }

    public FlatTable(float r, float g, float b, int seed, int index) {
        this.buffer = new Color(Color.WHITE);
        this.bbPos = 0;
        this.vtableStart = 0;
        this.vtableLength = 0;
        ((Color) this.buffer).red = r;
        ((Color) this.buffer).green = g;
        ((Color) this.buffer).blue = b;
        // The seed is stored in vtableStart. The index must lie within GameConfig.entries.
        this.vtableStart = seed;
        this.sharedInstance = GameConfig.entries[index];
    }

    // Compute offset given a table-relative offset.
    public final int compute_offset(int vtable_offset) {
        int vtable_index = vtableStart + vtable_offset;
        // Offsets at or beyond the vtable length read as 0, meaning the field is absent.
        return vtable_offset < vtableLength ? ((ByteBuffer) buffer).getShort(vtable_index) : 0;
    }

    public final void reset (int bb_pos, ByteBuffer bb) {
        this.buffer = bb;
        // A null buffer zeroes all positions.
        if (bb != null) {
            bbPos = bb_pos;
            // The vtable sits at bb_pos minus the int stored there, e.g. bb_pos 100 holding 20
            // gives vtableStart 80.
            vtableStart = bb_pos - ((ByteBuffer) bb).getInt(bb_pos);
            vtableLength = ((ByteBuffer) bb).getShort(vtableStart);
        } else {
            bbPos = 0;
            vtableStart = 0;
            vtableLength = 0;
        }
    }

    // Follows the relative reference at the offset and reads the int stored there.
    public final int indirect(int offset) {
        int address = bbPos + offset;
        // Example: with bbPos 40, offset 8 and a stored value of 12, the int is read at 60.
        int target = address + ((ByteBuffer) buffer).getInt(address);
        return ((ByteBuffer) buffer).getInt(target);
    }

}
