/*
 * Declares a contract for objects that report an int view type.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

public interface KnowledgeSuperType {
        public int getViewType();

    }
