package com.torrevel.player.api;

import R1.o_2;

import java.io.IOException;

import m1.k_2;

import r1.b_2;
import r1.c_2;
import r1.d_2;

import app.solver.e_2;

public final class ApiFlag extends k_2 {
    public void write(c_2 output, Boolean bool) throws IOException {
        // A null value is written as false.
        output.G(Boolean.TRUE.equals(bool));
    }

    @Override
    public void write(c_2 output, Object value) throws IOException {
        write(output, (Boolean) value);
    }

    @Override
    public Boolean read(b_2 input) throws d_2 {
        boolean result;
        int token = input.N();
        int branch = token == 0 ? -1 : WhenMappings.$EnumSwitchMapping$0[e_2.a(token)];
        if (branch == 1) {
            result = input.D();
        } else if (branch != 2 && branch != 3) {
            input.T();
            result = false;
        } else {
            String text = input.L();
            result = "1".equals(text) || o_2.V(text, "true");
        }
        return Boolean.valueOf(result);
    }

    // Maps token kinds to the branches of read()
    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            // Indexed by e_2.a ordinals; unlisted kinds stay 0 and fall to the skip branch.
            int[] mapping = new int[e_2.b(10).length];
            try {
                mapping[7] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[6] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[5] = 3;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$0 = mapping;
        }
    }
}
