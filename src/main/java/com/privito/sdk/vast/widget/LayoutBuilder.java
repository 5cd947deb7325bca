/*
 * Fluent builder for RelativeLayout.LayoutParams: the setters record optional values, and build
 * creates params with the given width and height, then applies every stored rule and any margins
 * that were set. Each setter returns the same builder so calls can be chained, and the builder
 * keeps its values after build.
 */
package com.privito.sdk.vast.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class LayoutBuilder {

    @Nullable
    private Integer width;
    @Nullable
    private Integer height;
    @Nullable
    private Set<Integer> rules;
    @Nullable
    private Map<Integer, Integer> ruleValues;
    @Nullable
    private Integer leftMargin;
    @Nullable
    private Integer rightMargin;
    @Nullable
    private Integer topMargin;
    @Nullable
    private Integer bottomMargin;

    @NonNull
    public RelativeLayout.LayoutParams build() {
        // Width and height are required; a missing one throws IllegalArgumentException naming the
        // field.
        if (width == null) {
            throw new IllegalArgumentException("width");
        }
        if (height == null) {
            throw new IllegalArgumentException("height");
        }
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (rules != null) {
            if (!rules.isEmpty()) {
                // Rules without a value use RelativeLayout's single-argument addRule; a null rule
                // stored by addRule fails here when it is unboxed.
                for (final Integer rule : rules) {
                    params.addRule(rule);
                }
            }
        }
        if (ruleValues != null) {
            if (!ruleValues.isEmpty()) {
                // Each anchored rule gets its stored view id or value, for example LEFT_OF with
                // the mute button's id.
                for (final Integer rule : ruleValues.keySet()) {
                    params.addRule(rule, ruleValues.get(rule));
                }
            }
        }
        // Margins that were not set keep the LayoutParams default of 0.
        if (leftMargin != null) {
            params.leftMargin = leftMargin;
        }
        if (rightMargin != null) {
            params.rightMargin = rightMargin;
        }
        if (topMargin != null) {
            params.topMargin = topMargin;
        }
        if (bottomMargin != null) {
            params.bottomMargin = bottomMargin;
        }
        return params;
    }

    @NonNull
    public LayoutBuilder setWidth(@Nullable final Integer width) {
        this.width = width;
        return this;
    }

    @NonNull
    public LayoutBuilder setHeight(@Nullable final Integer height) {
        this.height = height;
        return this;
    }

    @NonNull
    LayoutBuilder addRule(@Nullable final Integer rule) {
        if (rules == null) {
            rules = new HashSet<>();
        }
        rules.add(rule);
        return this;
    }

    @NonNull
    public LayoutBuilder setLeftMargin(@Nullable final Integer leftMargin) {
        this.leftMargin = leftMargin;
        return this;
    }

    @NonNull
    public LayoutBuilder setRightMargin(@Nullable final Integer rightMargin) {
        this.rightMargin = rightMargin;
        return this;
    }

    @NonNull
    LayoutBuilder addRuleWithValue(@Nullable final Integer rule, final int value) {
        // Keyed by rule, so a second call for the same rule replaces the earlier value.
        if (ruleValues == null) {
            ruleValues = new HashMap<>();
        }
        ruleValues.put(rule, value);
        return this;
    }

}
