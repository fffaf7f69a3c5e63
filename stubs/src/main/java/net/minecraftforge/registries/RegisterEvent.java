// Stand-in for Forge's RegisterEvent: posted once on the mod bus by the stand-in loader; each attached DeferredRegister then registers its entries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
