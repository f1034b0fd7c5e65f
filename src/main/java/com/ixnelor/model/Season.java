/*
 * A named season; its episode list starts empty and is filled after construction.
 */
package com.ixnelor.model;

import java.util.ArrayList;
import java.util.List;

public final class Season {
    public String name;
    public List<Episode> episodes = new ArrayList<>();

    public Season(String name) {
        this.name = name;
    }
}
