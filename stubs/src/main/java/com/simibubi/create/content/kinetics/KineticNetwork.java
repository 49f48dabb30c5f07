// Stand-in for Create's KineticNetwork: the sources and members of one rotating network.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.HashMap;
import java.util.Map;

/** A network: each source with the stress capacity it adds per RPM, each member with its stress impact. */
public class KineticNetwork {
    public Long id;
    public final Map<KineticBlockEntity, Float> sources = new HashMap<>();
    public final Map<KineticBlockEntity, Float> members = new HashMap<>();

    public KineticNetwork(Long id) {
        this.id = id;
    }

    /** Adds a source or member, as its kind says. */
    public void add(KineticBlockEntity be) {
        if (be.isSource()) {
            sources.put(be, be.calculateAddedStressCapacity());
        } else {
            members.put(be, be.calculateStressApplied());
        }
        be.network = id;
    }

    /** The source's capacity at its current speed. */
    public float getActualCapacityOf(KineticBlockEntity be) {
        return sources.getOrDefault(be, 0F) * Math.abs(be.getSpeed());
    }

    /** The total capacity of the sources. */
    public float calculateCapacity() {
        float c = 0;
        for (KineticBlockEntity s : sources.keySet()) c += getActualCapacityOf(s);
        return c;
    }

    /** The total stress of the members. */
    public float calculateStress() {
        float s = 0;
        for (Map.Entry<KineticBlockEntity, Float> e : members.entrySet()) s += e.getValue() * Math.abs(e.getKey().getSpeed());
        return s;
    }
}
