package com.torrevel.player.api;

import Q1.j_2;
import Q1.n_2;

import R1.g_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import m1.k_2;

import r1.b_2;
import r1.c_2;
import r1.d_2;

import app.solver.e_2;

import z1.i;
import z1.o_2;

public final class ResolverUrlsAdapter extends k_2 {
    /**
     * A null list is written through y() rather than as an empty array.
     */
    public void write(c_2 output, List<String> list) throws IOException {
        if (list == null) {
            output.y();
            return;
        }
        output.i();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            output.F(it.next());
        }
        output.r();
    }

    @Override
    public void write(c_2 output, Object value) throws IOException {
        write(output, (List) value);
    }

    @Override
    public List<String> read(b_2 input) throws d_2 {
        List list;
        int token = input.N();
        int branch = token == 0 ? -1 : WhenMappings.$EnumSwitchMapping$0[e_2.a(token)];
        if (branch == 1) {
            ArrayList<String> urls = new ArrayList<>();
            input.e();
            while (input.A()) {
                String entry;
                // Non-string array elements are skipped and treated as blank, so they never reach
                // the list.
                if (input.N() == 6) {
                    entry = input.L();
                } else {
                    input.T();
                    entry = "";
                }
                String trimmed = g_2.r0(entry).toString();
                if (trimmed.length() <= 0) {
                    trimmed = null;
                }
                if (trimmed != null) {
                    urls.add(trimmed);
                }
            }
            input.r();
            list = urls;
        } else if (branch != 2) {
            input.T();
            list = o_2.c;
        } else {
            // A single string is split by j_2, each part trimmed, and empty parts dropped.
            String text = input.L();
            Iterable parts = n_2.G(new j_2(text, 2));
            ArrayList trimmedParts = new ArrayList(i.S(parts));
            Iterator it = parts.iterator();
            while (it.hasNext()) {
                trimmedParts.add(g_2.r0((String) it.next()).toString());
            }
            list = new ArrayList();
            for (Object part : trimmedParts) {
                if (((String) part).length() > 0) {
                    list.add(part);
                }
            }
        }
        return list;
    }

    // Maps token kinds to the branches of read()
    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            // Indexed by e_2.a ordinals; unlisted kinds stay 0 and take the skip branch.
            int[] mapping = new int[e_2.b(10).length];
            try {
                mapping[0] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[5] = 2;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$0 = mapping;
        }
    }
}
