/*
 * Registers an Embeddium option-GUI listener that adds a freshly built GrassOptionPage on each
 * event.
 */
package com.obtalix.shortgrass.forge;

import com.obtalix.shortgrass.client.sodium.GrassOptionPage;

import org.embeddedt.embeddium.api.OptionGUIConstructionEvent;

final class EmbeddiumOptions {
	private EmbeddiumOptions() {
	}

	static void register() {
		OptionGUIConstructionEvent.BUS.addListener(event -> event.addPage(GrassOptionPage.build()));
	}
}
