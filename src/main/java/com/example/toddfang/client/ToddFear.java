/*
 * Turns nearby Todd entities, the bleed and drowsy effects, nearby fire, low health and cinema
 * overrides into smoothed fear, heart, bleed, transform and ember levels, which are updated once
 * per client tick. The FOV handler and the render handlers only read these static values. The tick
 * also drives the heartbeat clock, sound and CoreFx requests. Drawing builds its own post chain
 * lazily, fills its uniforms and runs it, either after the level or before the GUI, depending on
 * whether Iris reports an active shader pack.
 */
package com.example.toddfang.client;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.Todd;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.rezero.authcore.cinema.client.CinemaClient;
import com.rezero.authcore.client.fx.CoreFx;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.opengl.GL11;

/**
 * La paura che il giocatore VEDE e SENTE: una post-chain propria, il battito,
 * il campo visivo che si stringe e gli effetti comuni richiesti a CoreFx.
 */
@Mod.EventBusSubscriber(modid = "toddfang", value = Dist.CLIENT)
public final class ToddFear {

	// Velo della paura.
	private static float fear;
	// Pressione sul cuore: segue anche la minaccia che non insegue.
	private static float heart;
	// Intensità sanguinamento, [0,1]; scatto percosso con decadimento rapido.
	private static float bleed, bleedHit;
	// Intro della trasformazione, [0,1]: sale mentre un Todd si trasforma, poi scema.
	private static float transform;
	// Polso del battito, [0,1]: 1 a ogni battito, poi decade.
	private static float beat;
	/**
	 * Fraction of the way to the next beat; each tick adds bpm/60/20 to it, and it wraps at 1.
	 */
	private static float beatClock;

	// Scelta dell'aspetto: 0 rincorsa, 1 carne. Embers: fuoco vicino con un Todd attorno.
	private static float fleshSel, embers;
	/**
	 * lastHurt keeps the previous tick's hurt timer, so a hit counts only on the change from 0 to
	 * a positive value. hitByToddTicks counts down from 1200.
	 */
	private static int lastHurt, hitByToddTicks;
	// Spegnimento morbido dopo un nuovo giro.
	private static int loopFade;
	// Cache: trovare il fuoco è SCANSIONARE BLOCCHI, non leggere.
	private static boolean fireNear;
	/**
	 * Counts only ticks that are unpaused and have a player and level. It spaces the fire scan and
	 * feeds the ToddTime uniform.
	 */
	private static long clock;

	// Valori imposti dal cinema: -1 = nessuna scena attiva.
	private static float cinemaFear = -1F, cinemaFlesh;

	static {
		// Registered when the class initialises. A payload without "fear" forces full fear (1),
		// and one without "flesh" leaves the look at 0.
		CinemaClient.on("toddfang:fear", json -> {
			cinemaFear = json.has("fear") ? json.get("fear").getAsFloat() : 1F;
			cinemaFlesh = json.has("flesh") ? json.get("flesh").getAsFloat() : 0F;
		});
	}

	// Forza della rifrazione attorno a un Todd velato.
	private static final float VEIL_STRENGTH = 0.35F;

	// ── lo shader della paura ───────────────────────────────────────────────────────────────────
	private static final ResourceLocation EFFECT =
			new ResourceLocation("toddfang", "shaders/post/fear.json");
	/**
	 * Used both as the name of the post pass and as the key of the per-tick CoreFx.sustain
	 * request.
	 */
	private static final String PROGRAM = "toddfang:fear";

	/**
	 * Built on first draw and rebuilt when the main target's size differs from builtW/builtH. Once
	 * broken is set, draw returns at once, and nothing here clears that flag.
	 */
	private static PostChain chain;
	private static PostPass pass;
	private static int builtW, builtH;
	private static boolean broken;

	// Pesi dell'effetto sonnolenza.
	private static final float DROWSY_GHOST = 0.7F, DROWSY_GREY = 0.5F,
			DROWSY_BLUR = 0.35F, DROWSY_LID = 0.95F;
	/**
	 * Advances one step per tick while the drowsy effect is present and resets to 0 when the
	 * effect is gone.
	 */
	private static int lidClock;

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent e) {
		// Only the END phase runs, so state advances exactly once per tick.
		if (e.phase != TickEvent.Phase.END) return;
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer p = mc.f_91074_;
		// While paused or without a level, every value freezes, including clock. Only a missing
		// player clears them.
		if (p == null || mc.f_91073_ == null || mc.m_91104_()) {
			// Senza giocatore si riparte da zero.
			if (p == null) { embers = 0; fleshSel = 0; beat = 0; transform = 0; bleed = 0; heart = 0; fear = 0; hitByToddTicks = 0; }
			return;
		}
		clock++;

		// Livello d'angoscia: la minaccia di ogni Todd la calcola FearMath.
		float target = 0;
		float felt = 0;
		boolean transforming = false;
		// Scans Todds within 100 blocks of the player's bounding box. felt takes every Todd's
		// threat, while target takes only those that FearMath.open accepts.
		for (Todd t : mc.f_91073_.m_45976_(Todd.class, p.m_20191_().m_82400_(100))) {
			boolean tr = t.isTransforming();
			transforming |= tr;
			float threat = FearMath.threat(t.isWerewolf(), t.mode(), tr, t.m_20270_(p));
			// Sul petto pesa TUTTA la presenza, non solo la rincorsa.
			felt = Math.max(felt, threat);
			if (FearMath.open(t.mode(), tr)) target = Math.max(target, threat);
			// Un Todd velato distorce lo spazio attorno a sé.
			if (t.veiled()) CoreFx.refraction("toddfang:veil:" + t.m_19879_(), t, VEIL_STRENGTH, 0, 0F);
		}
		// Il sanguinamento da solo tiene un filo di paura.
		boolean bleeding = p.m_21023_(ToddItems.BLEED.get());
		// Bleeding sets a floor of 0.35 under target, even with no Todd near.
		if (bleeding) target = Math.max(target, 0.35F);
		// Colpito da un Todd: adrenalina per un minuto, con colpo e scossa.
		if (p.f_20916_ > 0 && lastHurt == 0 && p.m_21225_() != null
				&& p.m_21225_().m_7639_() instanceof Todd) {
			// 1200 ticks at 20 per second. The check uses lastHurt before it is updated further
			// down, which makes it fire once per hit.
			hitByToddTicks = 1200; // 60 s
			CoreFx.impact(2, 2, null);
			CoreFx.shake(0.5F);
		}
		if (hitByToddTicks > 0) hitByToddTicks--;
		// Aspetto carne se colpito di recente o sanguinante.
		fleshSel = approach(fleshSel, hitByToddTicks > 0 || bleeding ? 1 : 0, 0.03F);
		// Il fuoco si cerca ogni mezzo secondo.
		if (clock % 10 == 0) {
			// Throttled to once every 10 ticks because countFire reads up to 1800 block states.
			// The result is cached in fireNear between scans.
			fireNear = p.m_6060_() || countFire(mc, p) >= 4;
		}
		// Le braci solo con un Todd entro 40 blocchi.
		boolean toddNear = !mc.f_91073_.m_45976_(Todd.class, p.m_20191_().m_82400_(40)).isEmpty();
		// At 0.04 per tick, embers takes 25 ticks to go from 0 to 1.
		embers = approach(embers, fireNear && toddNear ? 1 : 0, 0.04F);
		// A sfondo acceso non resti lucido: la testa se ne va un po' dietro al rosso.
		if (embers > 0.1F) target = Math.max(target, 0.7F);
		// Sotto il 30% di vita la paura sale.
		if (p.m_21223_() < p.m_21233_() * 0.3F) target = Math.min(1F, target + 0.2F);

		// The override lapses as soon as CinemaClient reports no active scene, and normal inputs
		// return the same tick.
		if (cinemaFear >= 0 && !CinemaClient.active()) cinemaFear = -1; // scena finita
		if (cinemaFear >= 0) {
			// Durante una scena decide il cinema.
			target = cinemaFear; fleshSel = approach(fleshSel, cinemaFlesh, 0.05F);
		}
		// target must be final here, after the health, ember and cinema adjustments; otherwise the
		// smoothing would chase a stale value.
		fear = FearMath.step(fear, target);
		// Il cuore segue anche la presenza, non solo la rincorsa.
		heart = FearMath.step(heart, Math.max(felt, target));
		// Dopo un nuovo giro paura e cuore scendono piano, per 5 secondi.
		if (loopFade > 0) {
			loopFade--;
			fear = Math.max(target, fear - 0.0125F);
			heart = Math.max(felt, heart - 0.0125F);
		}
		// Sanguinamento: più forte col livello dell'effetto, si spegne quando finisce.
		int amp = bleeding ? p.m_21124_(ToddItems.BLEED.get()).m_19564_() : 0;
		// Effect level 0 gives a target of 0.75, and level 1 or higher reaches the cap of 1.
		bleed = FearMath.bleedStep(bleed, bleeding ? Math.min(1F, 0.75F + 0.25F * amp) : 0);
		// Colpo subito mentre sanguini: lampo.
		if (bleeding && p.f_20916_ > 0 && lastHurt == 0) bleedHit = 1F;
		lastHurt = p.f_20916_;
		// Rientro esponenziale del lampo.
		bleedHit *= 0.85F;

		// Trasformazione: scatto secco all'innesco, poi sale e scende piano.
		if (transforming && transform == 0) {
			CoreFx.impact(0, 3, null);
			CoreFx.shake(0.6F);
		}
		transform = transforming ? Math.min(1F, transform + 0.1F) : Math.max(0F, transform - 0.03F);

		// Battito al ritmo del polso percepito (vedi FearMath).
		float exertion = ToddChaseClient.exertion();
		// The fastest of fear, heart, half the bleed, and chase exertion sets the heart rate.
		float pulse = Math.max(Math.max(Math.max(fear, heart), bleed * 0.5F), exertion);
		float bpm = FearMath.bpm(pulse);
		beat *= 0.82F;
		// Lo sforzo della fuga conta anche senza Todd a vista.
		beatClock += bpm / 60F / 20F;
		if (beatClock >= 1F) {
			beatClock -= 1F;
			beat = 1F;
			// Suono del battito: heartbeat vanilla come suono d'interfaccia.
			float volume = FearMath.heartbeatVolume(pulse) * ToddConfig.heartbeatVolume.get().floatValue();
			// Very quiet beats are not played at all, which also covers a config volume of 0.
			if (volume > 0.01F) {
				mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_215762_, 1F, volume));
			}
		}

		if (fear > 0.05F && ToddConfig.fearFx.get()) {
			// Copied into locals because the lambda captures them, and the request only repeats
			// while fear stays above 0.05 and fearFx is on.
			float f = fear;
			// Con heartbeatPulse spento resta tutto il resto, senza zoom al ritmo del cuore.
			float b = ToddConfig.heartbeatPulse.get() ? beat : 0F;
			CoreFx.sustain(PROGRAM, (context, s, passes) -> {
				s.grain += 0.7F * f;
				s.addVignette(0x0A0204, 0.5F * f);
				s.contrast += 0.2F * f;
				s.zoomBlur += 0.25F * f * b;
			});
		}

		tickDrowsy(p);
	}

	// ── sonnolenza ──────────────────────────────────────────────────────────────────────────────
	// Scia, grigio e sfocatura crescono man mano che l'effetto si esaurisce, e una
	// "palpebra" sbatte ogni tanto. Senza effetto non c'è nulla.
	private static void tickDrowsy(LocalPlayer p) {
		MobEffectInstance eff = p.m_21124_(ToddItems.DROWSY.get());
		if (eff == null) {
			lidClock = 0;
			return;
		}
		// k is 0 while 180 or more ticks remain and reaches 1 at zero. For example, 90 ticks
		// remaining gives k = 0.5.
		float k = 1F - Math.min(1F, eff.m_19557_() / 180F);
		// La frequenza delle palpebre SALE col decadere dell'effetto.
		float lid = 0;
		if (k > 0.4F) {
			// The period shrinks from 60 ticks at k = 0.4 to 20 at k = 1, for example 40 at k =
			// 0.7, with a floor of 12. Each blink is a half sine over 8 ticks that peaks at ph =
			// 4.
			int period = Math.round(60 - 40 * (k - 0.4F) / 0.6F);
			int ph = (lidClock++) % Math.max(12, period);
			if (ph < 8) lid = Mth.m_14031_(ph / 8F * (float) Math.PI);
		}
		// Squaring k makes grey and blur stay faint early and arrive late: at k = 0.5 they get
		// only a quarter weight.
		float kk = k * k;
		float l = lid;
		CoreFx.sustain("toddfang:drowsy", (context, s, passes) -> {
			s.afterimage += DROWSY_GHOST * k;
			s.desaturate += DROWSY_GREY * kk;
			s.zoomBlur += DROWSY_BLUR * kk;
			// Capped at 1 because a blink peak plus the base darkening can exceed it, for example
			// 0.25 + 0.95 = 1.2.
			s.addVignette(0x0A0204, Math.min(1F, 0.25F * k + DROWSY_LID * l));
		});
	}

	/** Giro ricominciato: testa quieta dai primi fotogrammi. */
	public static void onLoop() {
		// fear, heart and lastHurt are not reset here; loopFade lets fear and heart ease down over
		// the next ticks.
		fleshSel = 0;
		embers = 0;
		bleed = 0;
		bleedHit = 0;
		transform = 0;
		hitByToddTicks = 0;
		fireNear = false;
		loopFade = 100;
	}

	/** Polso del battito in [0,1]. */
	public static float beat() {
		return beat;
	}

	/** Sussulto: battito immediato e un po' più di paura. */
	public static void jolt() {
		beat = 1F;
		// Restarting the clock makes the next natural beat a full interval after this forced one.
		beatClock = 0F;
		fear = Math.min(1F, fear + 0.1F);
		// Scossa e aberrazione.
		CoreFx.shake(0.3F);
		CoreFx.aberration(0.6F, 8);
	}

	private static float approach(float v, float to, float rate) {
		// Moves by at most rate and never overshoots. For example, v = 0.98 heading to 1 at 0.03
		// lands on exactly 1.
		return v < to ? Math.min(to, v + rate) : Math.max(to, v - rate);
	}

	/** Conta i blocchi di fuoco vicini, fermandosi a 4. */
	private static int countFire(Minecraft mc, LocalPlayer p) {
		int n = 0;
		// The box spans 15×8×15 positions around the player's block, and the scan stops early on
		// the fourth match.
		for (BlockPos q : BlockPos.m_121940_(p.m_20183_().m_7918_(-7, -3, -7),
				p.m_20183_().m_7918_(7, 4, 7))) {
			if (mc.f_91073_.m_8055_(q).m_204336_(BlockTags.f_13076_) && ++n >= 4) return n;
		}
		return n;
	}

	// ── campo visivo ────────────────────────────────────────────────────────────────────────────
	// La paura stringe il campo visivo.
	@SubscribeEvent
	public static void onFov(ComputeFovModifierEvent e) {
		// At its peak, with fear, beat and transform all at 1, the squeeze is 0.115, so FOV is
		// multiplied by 0.885.
		float squeeze = 0.035F * fear                 // quanto mi spaventa
				+ 0.03F * beat * fear                 // battito
				+ 0.05F * transform;                  // trasformazione
		if (squeeze > 0.001F) {
			e.setNewFovModifier(e.getNewFovModifier() * (1F - squeeze));
		}
	}

	// ── il disegno ──────────────────────────────────────────────────────────────────────────────
	/** Senza shaderpack si disegna a fine mondo. */
	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent e) {
		// Runs only at the after-level stage. The shader-pack path is handled by onGuiPre instead,
		// so the effect is drawn once per frame.
		if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
		if (shaderpackInUse()) return;
		draw(e.getPartialTick(), false);
	}

	/** Con uno shaderpack si disegna prima dell'interfaccia, se la config lo consente. */
	@SubscribeEvent
	public static void onGuiPre(RenderGuiEvent.Pre e) {
		if (!shaderpackInUse()) return;
		if (!ToddConfig.fearOverShaderpack.get()) return;
		draw(e.getPartialTick(), true);
	}

	private static void draw(float partial, boolean inGui) {
		if (broken) return;
		// Skips the whole pass while every look is near zero, so an idle player costs no
		// post-processing.
		if (fear < 0.01F && bleed < 0.01F && transform < 0.01F && embers < 0.01F) return;
		Minecraft mc = Minecraft.m_91087_();
		RenderTarget main = mc.m_91385_();
		// Returns false after a failed build; from then on broken stops every later frame.
		if (!ensureBuilt(mc, main)) return;

		// Pesi dei tre aspetti, calcolati in {@link FearMath#looks}.
		float[] w = FearMath.looks(fear, fleshSel, embers);
		set("Chase", w[0]);
		set("Flesh", w[1]);
		set("Embers", w[2]);
		set("Bleed", bleed);
		set("BleedHit", bleedHit);
		set("Beat", beat);
		set("Transform", transform);
		set("ToddTime", (clock + partial) / 20F);

		// Stato GL pulito prima della post-chain.
		RenderSystem.disableBlend();
		// Depth testing is turned off for the full-screen passes. The non-GUI branch below turns
		// it back on for the rest of the frame.
		RenderSystem.disableDepthTest();
		RenderSystem.resetTextureMatrix();
		// Run with the partial tick after the uniforms above are set, so it uses this frame's
		// values.
		chain.m_110023_(partial);
		// Lascia in ordine lo shader corrente dopo la post-chain.
		ShaderInstance any = GameRenderer.m_172811_();
		if (any != null) any.m_173362_();
		// Si torna a scrivere sul target principale.
		if (inGui) {
			// On the GUI path, depth is cleared and the main target is rebound with its viewport,
			// so interface drawing starts clean.
			RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
			main.m_83947_(true); // reimposta anche la viewport
		} else {
			RenderSystem.enableDepthTest();
			main.m_83947_(false);
		}
	}

	private static boolean ensureBuilt(Minecraft mc, RenderTarget main) {
		// A resized window changes the main target's size, which forces a full rebuild at the new
		// dimensions.
		if (chain != null && builtW == main.f_83915_ && builtH == main.f_83916_) return true;
		close();
		try {
			chain = new PostChain(mc.m_91097_(), mc.m_91098_(),
					main, EFFECT);
			// Copia su "swap", poi il passo della paura legge da lì e scrive sul
			// principale: un passo non legge e scrive lo stesso target.
			chain.m_110042_("blit", main, chain.m_110036_("swap"));
			// Only this pass is kept, because set writes its uniforms by name.
			pass = chain.m_110042_(PROGRAM, chain.m_110036_("swap"), main);
			// Sizes the chain's own targets, including swap, to match the main target.
			chain.m_110025_(main.f_83915_, main.f_83916_);
			builtW = main.f_83915_;
			builtH = main.f_83916_;
			return true;
		} catch (Exception refused) {
			// Senza shader si gioca lo stesso.
			ToddFangMod.LOGGER.error("[ToddFang] lo shader della paura non si carica: "
					+ "restano cuore, udito e camera", refused);
			// Releases any partly built chain so that pass stays null, which turns set into a
			// no-op.
			close();
			broken = true;
			return false;
		}
	}

	private static void close() {
		if (chain != null) chain.close();
		chain = null;
		pass = null;
	}

	private static void set(String name, float v) {
		// Does nothing when no pass exists, so the calls in draw need no guard.
		if (pass != null) pass.m_110074_().m_108960_(name).m_5985_(v);
	}

	// ── convivenza coi pack shader ──────────────────────────────────────────────────────────────
	// Riflessione: Iris è facoltativa.
	private static Method irisInUse;
	private static Object iris;
	/**
	 * irisLooked is set before the lookup, so a missing Iris is searched for only once. iris then
	 * stays null and the check reports false.
	 */
	private static boolean irisLooked;

	private static boolean shaderpackInUse() {
		try {
			if (!irisLooked) {
				irisLooked = true;
				Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
				iris = api.getMethod("getInstance").invoke(null);
				irisInUse = api.getMethod("isShaderPackInUse");
			}
			// The cached method is invoked on every call, so toggling a shader pack takes effect
			// on the next frame. Any failure counts as no shader pack.
			return iris != null && (boolean) irisInUse.invoke(iris);
		} catch (Throwable absent) {
			return false;
		}
	}

	private ToddFear() {
	}
}
