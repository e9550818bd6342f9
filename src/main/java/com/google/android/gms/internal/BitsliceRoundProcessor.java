/*
 * Rewrites the fields of one shared CipherState in place through a fixed straight-line network of
 * AND, OR, XOR and complement steps, with no branches, loops or calls. The constructor binds the
 * state object, and processBlock then reads and overwrites its slice fields in a set order, so any
 * other holder of that same CipherState sees the new values afterwards. Some fields are only read,
 * some are XOR-accumulated so that the result depends on their value before the call, and many are
 * scratch values overwritten before each use. The order of steps carries meaning, because several
 * fields are read as masks both before and after their single update.
 */
package com.google.android.gms.internal;

/**
 * Package-private and final. It keeps no data besides the state reference, so all of its effect is
 * on the referenced CipherState.
 */
final class BitsliceRoundProcessor implements BlockProcessor {
    /**
     * The only field. It is assigned only in the constructor, so every call to processBlock works
     * on that one object and successive calls compound. Two processors built on the same
     * CipherState mutate the same fields.
     */
    private CipherState state;

    /**
     * Stores the given reference as is, with no copy and no null check; a null argument is
     * accepted here and fails only once processBlock dereferences it.
     */
    BitsliceRoundProcessor(CipherState cipherState) {
        this.state = cipherState;
    }

    // Fixed boolean network over the bitsliced words of the shared state; the byte arrays are not read or written.
    @Override
    public final void processBlock(byte[] input, byte[] output) {
        // Throughout, "x ^ -1" is the bitwise complement of x, so "a & (b ^ -1)" keeps the bits of
        // a where b is 0. With a = 0b1100 and b = 0b1010 it yields 0b0100. Each bit position of a
        // slice is an independent lane, so every step evaluates the same boolean function on all
        // lanes at once. If the slices are long, the int literal -1 widens to all 64 bits set; a
        // literal such as 0xFFFFFFFFL would leave the upper 32 bits uncomplemented. A null input
        // or output causes no exception, since neither array is dereferenced; a null state fails
        // here with NullPointerException.
        this.state.slice212 ^= this.state.slice179;
        // This step consumes the XOR above straight away. slice108 must still hold its incoming
        // value, because it is not reassigned until the slice175 group near the end.
        this.state.slice212 = this.state.slice108 & (this.state.slice212 ^ -1);
        // slice144 is read here with its incoming value. The "slice144 & ~slice54" update further
        // down must stay below this step, or slice142 changes.
        this.state.slice142 ^= this.state.slice144;
        // This reads slice210 before it is overwritten from slice67 and slice114 a few steps down.
        // Swapping the two would lose the incoming value.
        this.state.slice210 = this.state.slice142 ^ this.state.slice210;
        // slice114 now holds the XOR of four incoming values (slice142, slice144, slice210 and
        // slice114), because slice210 was just built from slice142 ^ slice144 ^ slice210.
        this.state.slice114 = this.state.slice210 ^ this.state.slice114;
        // slice212 becomes (slice108 & ~(slice212 ^ slice179)) ^ slice114, all incoming values
        // except slice114, which is the four-way sum above.
        this.state.slice212 ^= this.state.slice114;
        // slice130 is updated here and again near the end from slice141. Every step in between
        // reads this intermediate value, not the incoming or the final one.
        this.state.slice130 = this.state.slice212 ^ this.state.slice130;
        // slice196 takes the new slice130, not its incoming one. Moving this above the slice130
        // update would change slice196, and with it the slice212 OR just below and the slice49
        // term.
        this.state.slice196 = this.state.slice130 ^ this.state.slice196;
        // The value built in slice212 by the opening steps survives only through slice130. From
        // here on slice212 is reused as a temporary.
        this.state.slice212 = this.state.slice75 | this.state.slice196;
        // slice114 can be overwritten only because its four-way sum is already folded into
        // slice212. From here it holds slice130 ^ slice83, which the slice197 and slice89 steps
        // below read.
        this.state.slice114 = this.state.slice130 ^ this.state.slice83;
        // With the next step this sets slice197 to (slice197 ^ slice114) & ~slice75, clearing
        // every lane where slice75 is set.
        this.state.slice197 ^= this.state.slice114;
        this.state.slice197 = this.state.slice197 & (this.state.slice75 ^ -1);
        this.state.slice210 = this.state.slice67 | this.state.slice114;
        // Together with the step above, this gives (slice67 | slice114) ^ slice114, which is
        // slice67 & ~slice114. With slice67 = 0b1100 and slice114 = 0b1010: 0b1110 ^ 0b1010 =
        // 0b0100. Any rewrite of the pair must keep that truth table.
        this.state.slice210 ^= this.state.slice114;
        // With the pair above, slice210 is now slice75 | (slice67 & ~slice114); its incoming value
        // was consumed earlier, so only this expression survives into the slice171 XOR below.
        this.state.slice210 = this.state.slice75 | this.state.slice210;
        // The incoming values of slice142 and slice179 were consumed by the opening steps, so both
        // can be reused from here.
        this.state.slice142 = this.state.slice83 & (this.state.slice130 ^ -1);
        // slice142 is slice83 & ~slice130, so OR-ing slice130 back gives slice83 | slice130. After
        // the next two steps slice179 = ((slice83 | slice130) & ~slice67) ^ slice130. With slice83
        // = 0b1010, slice130 = 0b1100 and slice67 = 0b0110: 0b1110 & 0b1001 = 0b1000, then 0b1000
        // ^ 0b1100 = 0b0100.
        this.state.slice179 = this.state.slice142 | this.state.slice130;
        this.state.slice179 = this.state.slice179 & (this.state.slice67 ^ -1);
        this.state.slice179 ^= this.state.slice130;
        // The incoming slice171 reaches the result only through this XOR and its fold into
        // slice210 on the next step; the step after that overwrites slice171.
        this.state.slice171 ^= this.state.slice142;
        this.state.slice210 ^= this.state.slice171;
        // This step and the two after it give ((slice67 | slice142) ^ slice130) & slice75, to
        // which slice89 is XORed further down before slice49 reads slice171.
        this.state.slice171 = this.state.slice67 | this.state.slice142;
        this.state.slice171 ^= this.state.slice130;
        this.state.slice171 &= this.state.slice75;
        // slice89 becomes slice83 & ~slice130 & ~slice67, then takes slice114, which still holds
        // slice130 ^ slice83. That read must come before the next step replaces slice114 with
        // slice75 | slice89.
        this.state.slice89 = this.state.slice142 & (this.state.slice67 ^ -1);
        this.state.slice89 ^= this.state.slice114;
        this.state.slice114 = this.state.slice75 | this.state.slice89;
        this.state.slice171 ^= this.state.slice89;
        this.state.slice197 ^= this.state.slice89;
        // slice197 here is ((slice197 ^ slice114) & ~slice75) ^ slice89, so this gives slice51 &
        // ~(that value), and the XOR below adds slice210.
        this.state.slice197 = this.state.slice51 & (this.state.slice197 ^ -1);
        this.state.slice197 ^= this.state.slice210;
        // Both this AND and the OR below must read slice197 before it is overwritten, so this line
        // has to come first. With slice167 = 0b1100 and slice197 = 0b1010 they give 0b1000 and
        // 0b1110.
        this.state.slice210 = this.state.slice167 & this.state.slice197;
        this.state.slice197 = this.state.slice167 | this.state.slice197;
        // slice89 is reused as slice83 | slice130, since its earlier value has been consumed by
        // slice114, slice171 and slice197.
        this.state.slice89 = this.state.slice83 | this.state.slice130;
        // These four steps give slice49 = (slice51 & ~((slice75 | slice89) ^ slice196)) ^
        // slice171, using the slice171 built above; the next step replaces slice171, so this order
        // must hold.
        this.state.slice49 = this.state.slice75 | this.state.slice89;
        this.state.slice49 ^= this.state.slice196;
        this.state.slice49 = this.state.slice51 & (this.state.slice49 ^ -1);
        this.state.slice49 ^= this.state.slice171;
        this.state.slice171 = this.state.slice89 ^ this.state.slice67;
        this.state.slice114 ^= this.state.slice171;
        // slice136 accumulates its incoming value with slice83 | slice130 and is masked by
        // ~slice75; it is finished further down with slice51 and slice114.
        this.state.slice136 ^= this.state.slice89;
        this.state.slice136 = this.state.slice136 & (this.state.slice75 ^ -1);
        this.state.slice89 = this.state.slice130 & (this.state.slice83 ^ -1);
        // slice89 is slice130 & ~slice83 and slice142 is slice83 & ~slice130, so the two terms
        // XORed here never share a set lane and the XOR acts as an OR. With slice130 = 0b1100,
        // slice83 = 0b1010 and slice67 = 0b0001: 0b0100 & 0b1110 = 0b0100, slice142 = 0b0010,
        // result 0b0110.
        this.state.slice171 = this.state.slice89 & (this.state.slice67 ^ -1);
        this.state.slice171 ^= this.state.slice142;
        // slice212 still holds slice75 | slice196 here; after this XOR and the slice51 mask it
        // waits for the slice197 term before reaching slice80.
        this.state.slice212 ^= this.state.slice171;
        this.state.slice212 &= this.state.slice51;
        // slice89 holds slice130 & ~slice83 at this point, so this reduces to slice130 & slice83.
        // With slice130 = 0b1100 and slice83 = 0b1010: 0b1100 & ~0b0100 = 0b1000.
        this.state.slice89 = this.state.slice130 & (this.state.slice89 ^ -1);
        // slice89 is now slice67 | (slice130 & slice83), which is XORed into slice136 next.
        this.state.slice89 = this.state.slice67 | this.state.slice89;
        this.state.slice136 ^= this.state.slice89;
        this.state.slice136 &= this.state.slice51;
        this.state.slice136 ^= this.state.slice114;
        // slice210 is not written again after the next step; the slice100, slice76 and slice214
        // groups much further down use this combined value as a mask.
        this.state.slice210 ^= this.state.slice136;
        this.state.slice210 ^= this.state.slice108;
        this.state.slice197 ^= this.state.slice136;
        // slice154 is written only by this XOR in this method. Its value therefore accumulates
        // across calls instead of being recomputed from scratch.
        this.state.slice154 ^= this.state.slice197;
        // slice197 is reused: this and the next step give slice67 & ~slice130, which is then OR-ed
        // with slice75 and XORed with the slice179 built above.
        this.state.slice197 = this.state.slice67 | this.state.slice130;
        this.state.slice197 ^= this.state.slice130;
        this.state.slice197 |= this.state.slice75;
        this.state.slice197 ^= this.state.slice179;
        // slice212 is read by the slice167 AND below before being OR-ed with slice167 in place, so
        // the two results differ.
        this.state.slice212 ^= this.state.slice197;
        this.state.slice197 = this.state.slice167 & this.state.slice212;
        this.state.slice197 ^= this.state.slice49;
        // slice195 and slice80 are likewise only XORed into here, never reassigned. Later groups
        // read the updated values: slice80 in the slice96 and slice50 masks, slice195 in the
        // slice181 masks.
        this.state.slice195 ^= this.state.slice197;
        // slice80 receives (slice212 | slice167) ^ slice49, while slice195 received (slice167 &
        // slice212) ^ slice49; both share slice49 and differ only in how slice167 is combined.
        this.state.slice212 |= this.state.slice167;
        this.state.slice212 ^= this.state.slice49;
        this.state.slice80 ^= this.state.slice212;
        // slice144 still holds its incoming value here. From this point it becomes a derived value
        // and a temporary.
        this.state.slice144 = this.state.slice144 & (this.state.slice54 ^ -1);
        // slice144 becomes (slice144 & ~slice54) ^ slice174, the term XORed into slice190 a few
        // steps down.
        this.state.slice144 ^= this.state.slice174;
        // The step above consumed the incoming slice174. This reassignment is the point after
        // which that value is gone.
        this.state.slice174 = this.state.slice46 & this.state.slice78;
        // slice174 now holds slice46 & slice78, so slice211 accumulates that product before being
        // folded into slice190.
        this.state.slice211 ^= this.state.slice174;
        // These four steps give slice190 = ((slice70 & (slice190 ^ slice211)) ^ slice144) &
        // slice108, with slice70 and slice108 still at their incoming values.
        this.state.slice190 ^= this.state.slice211;
        this.state.slice190 = this.state.slice70 & this.state.slice190;
        this.state.slice190 ^= this.state.slice144;
        this.state.slice190 &= this.state.slice108;
        // The incoming slice103 is read here as the XOR term, which is why this must precede the
        // next step that overwrites slice103.
        this.state.slice144 = this.state.slice54 & (this.state.slice174 ^ -1);
        this.state.slice144 ^= this.state.slice103;
        // slice103 is rebuilt as slice70 & ~((slice54 & slice174) ^ slice132) and then XORed with
        // the slice144 just built.
        this.state.slice103 = this.state.slice54 & this.state.slice174;
        this.state.slice103 ^= this.state.slice132;
        this.state.slice103 = this.state.slice70 & (this.state.slice103 ^ -1);
        this.state.slice103 ^= this.state.slice144;
        // slice138 accumulates the new slice103 and then passes into slice87, so the first slice87
        // update carries both.
        this.state.slice138 ^= this.state.slice103;
        // slice87 gets its first update here and a second XOR from slice214 near the end. The
        // masks built from slice87 in the next steps use this intermediate value.
        this.state.slice87 ^= this.state.slice138;
        // slice95, slice125, slice205 and slice122 are each ANDed with slice87 (with one side
        // possibly complemented) and then XORed with another field. slice87 must already hold its
        // updated value.
        this.state.slice95 = this.state.slice87 & (this.state.slice95 ^ -1);
        this.state.slice95 ^= this.state.slice137;
        // slice82 is written only here; the slice204, slice118, slice169, slice202 and slice208
        // steps much further down use it as a mask.
        this.state.slice82 ^= this.state.slice95;
        this.state.slice125 = this.state.slice87 & this.state.slice125;
        this.state.slice125 ^= this.state.slice209;
        // slice151 is written only here; the slice181 group later ORs with it and masks by its
        // complement.
        this.state.slice151 ^= this.state.slice125;
        this.state.slice205 = this.state.slice87 & (this.state.slice205 ^ -1);
        this.state.slice205 ^= this.state.slice105;
        // slice60 is written only here, before the slice68 and slice76 groups pair it with those
        // fields.
        this.state.slice60 ^= this.state.slice205;
        this.state.slice122 = this.state.slice87 & (this.state.slice122 ^ -1);
        this.state.slice122 ^= this.state.slice188;
        // slice122 takes an extra XOR with the incoming slice46 and is not written again; from
        // here it masks slice132, slice205 and the slice70 group.
        this.state.slice122 ^= this.state.slice46;
        // The incoming slice193 and slice198 are read in this group, before the split of slice93
        // below reuses both names.
        this.state.slice174 = this.state.slice54 & (this.state.slice174 ^ -1);
        this.state.slice174 ^= this.state.slice193;
        this.state.slice174 = this.state.slice70 & (this.state.slice174 ^ -1);
        this.state.slice174 ^= this.state.slice198;
        this.state.slice190 ^= this.state.slice174;
        // slice77 is written only here, so every later read in this method sees the new value.
        this.state.slice77 ^= this.state.slice190;
        // slice190 is reused here. Its earlier value has already been folded into slice77.
        this.state.slice190 = this.state.slice85 ^ this.state.slice77;
        // This and the next step split slice93 by slice190 = slice85 ^ slice77: the slice190-clear
        // lanes go to slice198, the set lanes first to slice193.
        this.state.slice198 = this.state.slice93 & (this.state.slice190 ^ -1);
        this.state.slice193 = this.state.slice93 & this.state.slice190;
        // (slice93 & slice190) ^ slice190 is slice190 & ~slice93. The pair below, (slice93 &
        // ~slice190) ^ slice190, is slice93 | slice190. With slice93 = 0b1100 and slice190 =
        // 0b1010 they give 0b0010 and 0b1110.
        this.state.slice193 ^= this.state.slice190;
        this.state.slice188 = this.state.slice93 & (this.state.slice190 ^ -1);
        this.state.slice188 ^= this.state.slice190;
        // slice188 is slice93 | slice190 at this point, so slice190 becomes slice101 & ~(slice93 |
        // slice190) before slice188 is XORed with slice101.
        this.state.slice190 = this.state.slice101 & (this.state.slice188 ^ -1);
        this.state.slice188 ^= this.state.slice101;
        // slice205 becomes slice77 & ~slice85; its incoming value was consumed in the slice87
        // group.
        this.state.slice205 = this.state.slice77 & (this.state.slice85 ^ -1);
        this.state.slice162 ^= this.state.slice205;
        // slice105 reads the updated slice162 and is held until the slice95 chain below uses it.
        this.state.slice105 = this.state.slice101 & (this.state.slice162 ^ -1);
        // Because slice205 is slice77 & ~slice85, this reduces to slice77 & slice85. With slice77
        // = 0b1100 and slice85 = 0b1010: slice205 = 0b0100 and slice125 = 0b1100 & 0b1011 =
        // 0b1000.
        this.state.slice125 = this.state.slice77 & (this.state.slice205 ^ -1);
        // slice209 and the reassigned slice125 share the prefix slice93 & ~slice125, so slice209
        // must read slice125 before the step after next rewrites it.
        this.state.slice209 = this.state.slice93 & (this.state.slice125 ^ -1);
        this.state.slice209 ^= this.state.slice77;
        this.state.slice125 = this.state.slice93 & (this.state.slice125 ^ -1);
        // slice95, slice137 and slice138 all start from slice93 & ~slice77. They are separate
        // because each is then combined with a different field: slice103, slice85 and slice95.
        this.state.slice95 = this.state.slice93 & (this.state.slice77 ^ -1);
        this.state.slice137 = this.state.slice93 & (this.state.slice77 ^ -1);
        this.state.slice137 ^= this.state.slice85;
        this.state.slice137 |= this.state.slice101;
        this.state.slice138 = this.state.slice93 & (this.state.slice77 ^ -1);
        // slice103 is slice85 & slice77, the value slice125 held before it was overwritten.
        this.state.slice103 = this.state.slice85 & this.state.slice77;
        this.state.slice144 = this.state.slice103 & (this.state.slice101 ^ -1);
        this.state.slice144 ^= this.state.slice198;
        this.state.slice144 |= this.state.slice109;
        // slice95 is slice93 & ~slice77 and slice103 is slice85 & slice77, so the terms never
        // overlap and the result picks slice85 where slice77 is set and slice93 elsewhere. With
        // slice77 = 0b1100, slice85 = 0b1010 and slice93 = 0b0110: 0b0010 ^ 0b1000 = 0b1010.
        this.state.slice95 ^= this.state.slice103;
        // slice132 becomes (slice95 & ~slice101) ^ slice162, then loses the slice109 lanes;
        // slice109 is still its incoming value.
        this.state.slice132 = this.state.slice95 & (this.state.slice101 ^ -1);
        this.state.slice132 ^= this.state.slice162;
        // A compound "&=" applies to the whole right side, so "x &= y ^ -1" is x & ~y.
        this.state.slice132 &= this.state.slice109 ^ -1;
        // slice95 is narrowed to the slice101 lanes before the incoming slice115 is XORed in; that
        // is the only read of the incoming slice115 before it is reassigned.
        this.state.slice95 &= this.state.slice101;
        this.state.slice95 ^= this.state.slice115;
        this.state.slice95 &= this.state.slice109 ^ -1;
        // slice105 here is slice101 & ~slice162. After the slice135 mask, slice95 holds this chain
        // until slice156 is XORed into it.
        this.state.slice95 ^= this.state.slice105;
        this.state.slice95 &= this.state.slice135;
        // slice103 is still slice85 & slice77, so slice105 = (slice93 & slice85 & slice77) ^
        // slice85.
        this.state.slice105 = this.state.slice93 & this.state.slice103;
        this.state.slice105 ^= this.state.slice85;
        // slice115 and slice105 both become slice105 & slice101 and then diverge: one is XORed
        // with slice125, the other with slice150.
        this.state.slice115 = this.state.slice105 & this.state.slice101;
        this.state.slice105 &= this.state.slice101;
        // slice103 becomes slice93 & slice85 & slice77; it is later XORed with slice77 | slice85
        // and masked by slice101.
        this.state.slice103 = this.state.slice93 & this.state.slice103;
        // slice162 is reused as slice85 & ~slice77, feeds two slice211 values, and is then
        // narrowed to slice93 & slice85 & ~slice77.
        this.state.slice162 = this.state.slice85 & (this.state.slice77 ^ -1);
        this.state.slice211 = this.state.slice101 & (this.state.slice162 ^ -1);
        this.state.slice211 ^= this.state.slice193;
        this.state.slice144 ^= this.state.slice211;
        this.state.slice211 = this.state.slice93 & (this.state.slice162 ^ -1);
        this.state.slice211 ^= this.state.slice205;
        this.state.slice190 ^= this.state.slice211;
        // slice156 accumulates this slice190 chain and passes it through slice95 into slice102;
        // slice156 is overwritten in the slice50 run, so this is the only place its incoming value
        // counts.
        this.state.slice156 ^= this.state.slice190;
        this.state.slice95 ^= this.state.slice156;
        // slice102 is written only here; the slice168 and slice178 masks further down read this
        // value.
        this.state.slice102 ^= this.state.slice95;
        this.state.slice162 = this.state.slice93 & this.state.slice162;
        // slice95 is reused as slice77 | slice85, which slice125, slice150, slice103 and slice138
        // take before slice95 is overwritten again.
        this.state.slice95 = this.state.slice77 | this.state.slice85;
        this.state.slice125 ^= this.state.slice95;
        this.state.slice137 ^= this.state.slice125;
        this.state.slice137 |= this.state.slice109;
        this.state.slice137 ^= this.state.slice188;
        this.state.slice115 ^= this.state.slice125;
        // slice125 = ((slice93 & ~(slice77 | slice85)) & slice101) ^ slice162, with slice162 =
        // slice93 & slice85 & ~slice77.
        this.state.slice125 = this.state.slice93 & (this.state.slice95 ^ -1);
        this.state.slice125 &= this.state.slice101;
        this.state.slice125 ^= this.state.slice162;
        this.state.slice132 ^= this.state.slice125;
        // slice132 is not written after this group and serves as a mask in the slice70, slice205
        // and slice127 steps.
        this.state.slice132 = this.state.slice135 & (this.state.slice132 ^ -1);
        this.state.slice132 ^= this.state.slice144;
        this.state.slice132 ^= this.state.slice54;
        // slice144 is reused once its value has gone into slice132.
        this.state.slice144 = this.state.slice132 & (this.state.slice122 ^ -1);
        // The incoming slice150 is XORed with slice77 | slice85 and reaches only slice105; the
        // following step overwrites slice150.
        this.state.slice150 ^= this.state.slice95;
        this.state.slice105 ^= this.state.slice150;
        this.state.slice150 = this.state.slice93 & (this.state.slice95 ^ -1);
        this.state.slice150 ^= this.state.slice205;
        this.state.slice103 ^= this.state.slice95;
        this.state.slice103 = this.state.slice101 & (this.state.slice103 ^ -1);
        this.state.slice103 ^= this.state.slice198;
        this.state.slice138 ^= this.state.slice95;
        // slice95 reads slice138 = (slice93 & ~slice77) ^ (slice77 | slice85) here; slice138 is
        // masked in place by the same slice101 test below, so this read must come first.
        this.state.slice95 = this.state.slice101 & (this.state.slice138 ^ -1);
        this.state.slice95 ^= this.state.slice209;
        this.state.slice95 = this.state.slice109 | this.state.slice95;
        this.state.slice95 ^= this.state.slice103;
        this.state.slice95 &= this.state.slice135;
        this.state.slice138 = this.state.slice101 & (this.state.slice138 ^ -1);
        this.state.slice138 ^= this.state.slice150;
        this.state.slice138 &= this.state.slice109 ^ -1;
        this.state.slice138 ^= this.state.slice105;
        this.state.slice138 = this.state.slice135 & (this.state.slice138 ^ -1);
        this.state.slice138 ^= this.state.slice137;
        // slice56 is written only here and is read afterwards as a mask in the slice131, slice176,
        // slice104 and slice153 steps.
        this.state.slice56 = this.state.slice138 ^ this.state.slice56;
        this.state.slice138 = this.state.slice101 & this.state.slice77;
        this.state.slice138 ^= this.state.slice193;
        this.state.slice138 = this.state.slice109 | this.state.slice138;
        this.state.slice138 ^= this.state.slice115;
        this.state.slice95 ^= this.state.slice138;
        // slice170 is written only here; the slice208, slice118 and slice176 steps further down
        // mask with it.
        this.state.slice170 ^= this.state.slice95;
        // The incoming slice81 and slice98 are consumed here into slice164; both names are reused
        // below as values built from slice107.
        this.state.slice81 = this.state.slice46 | this.state.slice81;
        this.state.slice81 ^= this.state.slice98;
        this.state.slice164 ^= this.state.slice81;
        // slice107 is written only here. Most steps up to the slice137 group read it as a mask, so
        // this update must precede all of them.
        this.state.slice107 ^= this.state.slice164;
        this.state.slice164 = this.state.slice107 | this.state.slice53;
        // With the step above this is (slice107 | slice53) ^ slice53, which reduces to slice107 &
        // ~slice53 before the slice61 mask is applied.
        this.state.slice164 ^= this.state.slice53;
        // After this mask and the XOR below the value is slice107 & (slice53 | ~slice61). With
        // slice107 = 0b1111, slice53 = 0b1100 and slice61 = 0b1010: 0b0011 & 0b1010 = 0b0010, then
        // 0b0010 ^ 0b1111 = 0b1101.
        this.state.slice164 &= this.state.slice61;
        this.state.slice164 ^= this.state.slice107;
        this.state.slice81 = this.state.slice110 & (this.state.slice107 ^ -1);
        this.state.slice81 ^= this.state.slice59;
        // slice98 = (slice75 & ~slice107) ^ slice110. The two steps after it split slice99 by
        // slice98, so as first written slice95 ^ slice138 equals slice99 and they share no set
        // lane.
        this.state.slice98 = this.state.slice75 & (this.state.slice107 ^ -1);
        this.state.slice98 ^= this.state.slice110;
        this.state.slice95 = this.state.slice99 & this.state.slice98;
        this.state.slice138 = this.state.slice99 & (this.state.slice98 ^ -1);
        // slice110 & ~slice107 is built three times in this group and combined differently each
        // time: with slice59, with ~slice99 here, and with slice83. Here the result is slice53 &
        // ~(slice110 & ~slice107 & ~slice99).
        this.state.slice115 = this.state.slice110 & (this.state.slice107 ^ -1);
        this.state.slice115 &= this.state.slice99 ^ -1;
        this.state.slice115 = this.state.slice53 & (this.state.slice115 ^ -1);
        this.state.slice193 = this.state.slice85 & (this.state.slice107 ^ -1);
        this.state.slice193 &= this.state.slice77 ^ -1;
        // The incoming slice184 and slice172 are read here; slice184 is read once more before its
        // reassignment, and slice172 keeps its incoming value until much later.
        this.state.slice137 = this.state.slice107 | this.state.slice184;
        this.state.slice137 ^= this.state.slice172;
        this.state.slice105 = this.state.slice111 & (this.state.slice107 ^ -1);
        this.state.slice105 ^= this.state.slice183;
        this.state.slice105 = this.state.slice61 & (this.state.slice105 ^ -1);
        // slice150 ends as slice53 & ((slice99 & ~((slice59 & ~slice107) ^ slice83)) ^ slice81),
        // reading the incoming slice59 and the slice81 built just above.
        this.state.slice150 = this.state.slice59 & (this.state.slice107 ^ -1);
        this.state.slice150 ^= this.state.slice83;
        this.state.slice150 = this.state.slice99 & (this.state.slice150 ^ -1);
        this.state.slice150 ^= this.state.slice81;
        this.state.slice150 = this.state.slice53 & this.state.slice150;
        this.state.slice81 = this.state.slice107 | this.state.slice83;
        this.state.slice81 ^= this.state.slice47;
        this.state.slice95 ^= this.state.slice81;
        this.state.slice81 = this.state.slice110 & (this.state.slice107 ^ -1);
        this.state.slice81 ^= this.state.slice83;
        this.state.slice81 = this.state.slice99 & (this.state.slice81 ^ -1);
        this.state.slice103 = this.state.slice85 & (this.state.slice107 ^ -1);
        this.state.slice103 ^= this.state.slice111;
        this.state.slice103 &= this.state.slice61;
        this.state.slice103 ^= this.state.slice187;
        // slice111 = (slice107 | slice172) ^ slice53; slice209 must read it before it is masked by
        // ~slice61 below.
        this.state.slice111 = this.state.slice107 | this.state.slice172;
        this.state.slice111 ^= this.state.slice53;
        this.state.slice209 = this.state.slice61 | this.state.slice111;
        this.state.slice209 ^= this.state.slice187;
        this.state.slice209 = this.state.slice209 & (this.state.slice77 ^ -1);
        this.state.slice111 = this.state.slice111 & (this.state.slice61 ^ -1);
        this.state.slice184 = this.state.slice184 & (this.state.slice107 ^ -1);
        this.state.slice184 ^= this.state.slice85;
        this.state.slice184 = this.state.slice61 & (this.state.slice184 ^ -1);
        this.state.slice184 ^= this.state.slice137;
        this.state.slice184 |= this.state.slice77;
        // slice137 is reused after its earlier value was folded into slice184.
        this.state.slice137 = this.state.slice107 | this.state.slice189;
        this.state.slice137 ^= this.state.slice110;
        this.state.slice198 = this.state.slice83 ^ this.state.slice107;
        this.state.slice94 = this.state.slice107 | this.state.slice94;
        this.state.slice94 ^= this.state.slice53;
        // The incoming slice189 is read here for the second and last time before slice189 is
        // rebuilt from slice187 and slice107.
        this.state.slice189 = this.state.slice107 | this.state.slice189;
        this.state.slice189 ^= this.state.slice59;
        this.state.slice138 ^= this.state.slice189;
        this.state.slice189 = this.state.slice187 & (this.state.slice107 ^ -1);
        // (slice187 & ~slice107) ^ slice187 reduces to slice187 & slice107. With slice187 = 0b1100
        // and slice107 = 0b1010: 0b0100 ^ 0b1100 = 0b1000.
        this.state.slice189 ^= this.state.slice187;
        this.state.slice189 = this.state.slice189 & (this.state.slice61 ^ -1);
        this.state.slice189 |= this.state.slice77;
        // The incoming slice73 is read here, before the steps below replace it with slice75 ^
        // slice107.
        this.state.slice205 = this.state.slice75 & (this.state.slice107 ^ -1);
        this.state.slice205 ^= this.state.slice73;
        this.state.slice205 = this.state.slice99 & (this.state.slice205 ^ -1);
        this.state.slice73 = this.state.slice75 ^ this.state.slice107;
        // slice126 accumulates slice75 ^ slice107 and passes into slice150; it is overwritten
        // later in the slice50 run.
        this.state.slice126 ^= this.state.slice73;
        this.state.slice150 ^= this.state.slice126;
        this.state.slice187 = this.state.slice107 | this.state.slice187;
        this.state.slice187 ^= this.state.slice119;
        this.state.slice187 |= this.state.slice77;
        this.state.slice187 ^= this.state.slice94;
        this.state.slice187 |= this.state.slice69;
        this.state.slice152 = this.state.slice152 & (this.state.slice107 ^ -1);
        this.state.slice152 ^= this.state.slice83;
        this.state.slice152 = this.state.slice99 & (this.state.slice152 ^ -1);
        this.state.slice152 ^= this.state.slice198;
        // These four XORs chain, each field absorbing the one before, so slice187 ends up carrying
        // the slice183, slice105 and slice184 terms as well; reordering them changes every result
        // in the chain.
        this.state.slice183 ^= this.state.slice107;
        this.state.slice105 ^= this.state.slice183;
        this.state.slice184 ^= this.state.slice105;
        this.state.slice187 ^= this.state.slice184;
        // slice96 gets its update here and is read as a mask from the next step on. The three ORs
        // with slice80 below are separate copies because slice187, slice184 and slice105 are each
        // later XORed with a different value.
        this.state.slice96 ^= this.state.slice187;
        this.state.slice187 = this.state.slice96 | this.state.slice80;
        this.state.slice184 = this.state.slice96 | this.state.slice80;
        this.state.slice105 = this.state.slice96 | this.state.slice80;
        this.state.slice183 = this.state.slice80 & (this.state.slice96 ^ -1);
        // slice124 accumulates slice107; slice99 & slice124 is then formed twice, once XORed with
        // slice137 and once with slice73.
        this.state.slice124 ^= this.state.slice107;
        this.state.slice198 = this.state.slice99 & this.state.slice124;
        this.state.slice198 ^= this.state.slice137;
        // This step and the next reduce to slice53 | slice198. With slice53 = 0b1100 and slice198
        // = 0b1010: 0b0100 ^ 0b1010 = 0b1110.
        this.state.slice137 = this.state.slice53 & (this.state.slice198 ^ -1);
        this.state.slice137 ^= this.state.slice198;
        this.state.slice137 &= this.state.slice91 ^ -1;
        this.state.slice198 = this.state.slice99 & this.state.slice124;
        this.state.slice198 ^= this.state.slice73;
        this.state.slice198 = this.state.slice53 & this.state.slice198;
        this.state.slice198 ^= this.state.slice152;
        this.state.slice137 ^= this.state.slice198;
        // slice48 is written only here; the slice181 and slice70 groups later use it heavily as a
        // mask.
        this.state.slice48 ^= this.state.slice137;
        this.state.slice124 |= this.state.slice99;
        this.state.slice124 = this.state.slice53 & (this.state.slice124 ^ -1);
        this.state.slice137 = this.state.slice107 | this.state.slice172;
        this.state.slice137 = this.state.slice137 & (this.state.slice77 ^ -1);
        this.state.slice137 ^= this.state.slice164;
        this.state.slice137 = this.state.slice137 & (this.state.slice69 ^ -1);
        // slice164 is reused after its value was consumed into slice137, then chained into slice81
        // and slice115.
        this.state.slice164 = this.state.slice107 | this.state.slice110;
        this.state.slice164 ^= this.state.slice75;
        this.state.slice81 ^= this.state.slice164;
        this.state.slice115 ^= this.state.slice81;
        // slice139 accumulates slice164 and is masked by ~slice53; this is the slice139 later
        // XORed into slice205.
        this.state.slice139 ^= this.state.slice164;
        this.state.slice139 = this.state.slice53 & (this.state.slice139 ^ -1);
        this.state.slice139 ^= this.state.slice138;
        this.state.slice138 = this.state.slice107 | this.state.slice172;
        // (slice107 | slice172) ^ slice172 reduces to slice107 & ~slice172.
        this.state.slice138 ^= this.state.slice172;
        this.state.slice193 ^= this.state.slice138;
        this.state.slice193 |= this.state.slice69;
        this.state.slice138 = this.state.slice107 | this.state.slice75;
        this.state.slice138 = this.state.slice99 & (this.state.slice138 ^ -1);
        this.state.slice138 ^= this.state.slice59;
        this.state.slice138 = this.state.slice53 & (this.state.slice138 ^ -1);
        this.state.slice138 ^= this.state.slice83;
        this.state.slice138 |= this.state.slice91;
        this.state.slice138 ^= this.state.slice150;
        // slice68 is updated here and is paired with slice60 from the slice87 group in the masks
        // that follow.
        this.state.slice68 ^= this.state.slice138;
        // These two use the updated slice68: slice138 = slice60 & ~slice68 and slice150 = slice68
        // ^ slice60.
        this.state.slice138 = this.state.slice60 & (this.state.slice68 ^ -1);
        this.state.slice150 = this.state.slice68 ^ this.state.slice60;
        this.state.slice59 = this.state.slice99 & (this.state.slice107 ^ -1);
        this.state.slice59 ^= this.state.slice98;
        this.state.slice124 ^= this.state.slice59;
        this.state.slice124 |= this.state.slice91;
        this.state.slice124 ^= this.state.slice115;
        // slice50 gets its update here. The run that follows builds many combinations of slice50,
        // slice80 and slice96. Some start out equal, such as slice125 and slice162, and diverge
        // after different XORs.
        this.state.slice50 ^= this.state.slice124;
        // slice59, slice98 and slice164 below all become slice50 & ~slice80 & ~slice96; slice164
        // later takes slice188 and slice98 takes slice80 & slice50.
        this.state.slice124 = this.state.slice50 & (this.state.slice96 ^ -1);
        this.state.slice115 = this.state.slice50 & (this.state.slice80 ^ -1);
        this.state.slice59 = this.state.slice115 & (this.state.slice96 ^ -1);
        this.state.slice98 = this.state.slice115 & (this.state.slice96 ^ -1);
        this.state.slice164 = this.state.slice115 & (this.state.slice96 ^ -1);
        this.state.slice81 = this.state.slice96 | this.state.slice50;
        // (slice96 | slice50) ^ slice50 reduces to slice96 & ~slice50.
        this.state.slice81 ^= this.state.slice50;
        // slice198 holds slice80 ^ slice50 for the next four steps; slice152 and slice73 both take
        // its slice96-clear lanes before it is rewritten as (slice96 | slice198) ^ slice80.
        this.state.slice198 = this.state.slice80 ^ this.state.slice50;
        this.state.slice152 = this.state.slice198 & (this.state.slice96 ^ -1);
        this.state.slice124 ^= this.state.slice198;
        this.state.slice73 = this.state.slice198 & (this.state.slice96 ^ -1);
        this.state.slice198 = this.state.slice96 | this.state.slice198;
        this.state.slice198 ^= this.state.slice80;
        this.state.slice105 ^= this.state.slice50;
        // slice115 is still slice50 & ~slice80, so slice119 = (slice96 | slice50) ^ (slice50 &
        // ~slice80).
        this.state.slice119 = this.state.slice96 | this.state.slice50;
        this.state.slice119 ^= this.state.slice115;
        this.state.slice126 = this.state.slice50 ^ this.state.slice96;
        this.state.slice125 = this.state.slice50 & (this.state.slice96 ^ -1);
        this.state.slice162 = this.state.slice50 & (this.state.slice96 ^ -1);
        this.state.slice188 = this.state.slice80 | this.state.slice50;
        this.state.slice183 ^= this.state.slice188;
        this.state.slice156 = this.state.slice96 | this.state.slice188;
        this.state.slice156 ^= this.state.slice115;
        this.state.slice164 ^= this.state.slice188;
        this.state.slice162 ^= this.state.slice188;
        // slice188 is slice80 | slice50, so this gives slice80 & ~slice50. With slice80 = 0b1010
        // and slice50 = 0b0110: 0b1110 & 0b1001 = 0b1000. slice187 takes it before the step after
        // next reuses slice115.
        this.state.slice115 = this.state.slice188 & (this.state.slice50 ^ -1);
        this.state.slice187 ^= this.state.slice115;
        this.state.slice115 = this.state.slice96 | this.state.slice188;
        this.state.slice190 = this.state.slice96 | this.state.slice50;
        this.state.slice211 = this.state.slice80 & (this.state.slice50 ^ -1);
        // slice211 is slice80 & ~slice50, so with the next step slice212 = slice80 & (slice50 |
        // slice96). With slice80 = 0b1111, slice50 = 0b1100 and slice96 = 0b1010: 0b0001 ^ 0b1111
        // = 0b1110.
        this.state.slice212 = this.state.slice211 & (this.state.slice96 ^ -1);
        this.state.slice212 ^= this.state.slice80;
        this.state.slice125 ^= this.state.slice211;
        this.state.slice49 = this.state.slice211 & (this.state.slice96 ^ -1);
        this.state.slice49 ^= this.state.slice188;
        this.state.slice73 ^= this.state.slice211;
        this.state.slice211 = this.state.slice80 & this.state.slice50;
        this.state.slice152 ^= this.state.slice211;
        this.state.slice184 ^= this.state.slice211;
        this.state.slice98 ^= this.state.slice211;
        // slice197 = (slice96 | (slice80 & slice50)) ^ slice80.
        this.state.slice197 = this.state.slice96 | this.state.slice211;
        this.state.slice197 ^= this.state.slice80;
        // slice211 is reused only after the four fields above have consumed its value slice80 &
        // slice50.
        this.state.slice211 = this.state.slice50 & (this.state.slice211 ^ -1);
        this.state.slice179 = this.state.slice172 & (this.state.slice107 ^ -1);
        this.state.slice179 ^= this.state.slice85;
        this.state.slice157 ^= this.state.slice179;
        this.state.slice157 &= this.state.slice77 ^ -1;
        this.state.slice157 ^= this.state.slice103;
        this.state.slice157 |= this.state.slice69;
        // These four XORs chain into slice168, which is written only here; every mask built from
        // slice168 afterwards, starting with the next two steps, reads the new value.
        this.state.slice111 ^= this.state.slice179;
        this.state.slice209 ^= this.state.slice111;
        this.state.slice193 ^= this.state.slice209;
        this.state.slice168 ^= this.state.slice193;
        this.state.slice193 = this.state.slice50 & (this.state.slice168 ^ -1);
        this.state.slice209 = this.state.slice102 & (this.state.slice168 ^ -1);
        this.state.slice47 = this.state.slice47 & (this.state.slice107 ^ -1);
        this.state.slice47 ^= this.state.slice110;
        this.state.slice205 ^= this.state.slice47;
        this.state.slice205 = this.state.slice53 & this.state.slice205;
        this.state.slice205 ^= this.state.slice95;
        this.state.slice205 |= this.state.slice91;
        this.state.slice205 ^= this.state.slice139;
        // slice62 is read here with its incoming value. It is read once more, and then first
        // overwritten, in the slice46 step below.
        this.state.slice205 ^= this.state.slice62;
        // slice205 is not written after the step above; these three steps and the slice70 group
        // read that value.
        this.state.slice139 = this.state.slice122 | this.state.slice205;
        this.state.slice95 = this.state.slice205 & (this.state.slice122 ^ -1);
        this.state.slice47 = this.state.slice132 | this.state.slice205;
        // slice172 still holds its incoming value here, as it did for every earlier read.
        // Reassignments of slice172 begin only at this step.
        this.state.slice172 = this.state.slice172 & (this.state.slice107 ^ -1);
        // After this step and the XOR below, slice172 = slice107 ^ (slice172 & ~slice107 &
        // ~slice61). The second term is zero wherever slice107 is set, so the XOR acts as slice107
        // | (slice172 & ~slice61). With slice107 = 0b1100, slice172 = 0b1010 and slice61 = 0b0100:
        // 0b0010 ^ 0b1100 = 0b1110.
        this.state.slice172 = this.state.slice172 & (this.state.slice61 ^ -1);
        this.state.slice172 = this.state.slice107 ^ this.state.slice172;
        this.state.slice172 |= this.state.slice77;
        this.state.slice172 ^= this.state.slice149;
        this.state.slice137 ^= this.state.slice172;
        // slice78 is written only here; the earlier slice174 product read its incoming value, and
        // the slice153, slice165, slice129 and slice141 masks read this one.
        this.state.slice78 ^= this.state.slice137;
        this.state.slice137 = this.state.slice85 & (this.state.slice107 ^ -1);
        this.state.slice137 ^= this.state.slice53;
        this.state.slice137 = this.state.slice137 & (this.state.slice61 ^ -1);
        this.state.slice137 ^= this.state.slice94;
        this.state.slice189 ^= this.state.slice137;
        this.state.slice157 ^= this.state.slice189;
        // slice100 is written only here and is then read for slice157 and slice194.
        this.state.slice100 ^= this.state.slice157;
        this.state.slice157 = this.state.slice100 | this.state.slice210;
        // slice201 is read with its incoming value and reassigned in the same step.
        this.state.slice201 = this.state.slice201 & (this.state.slice46 ^ -1);
        // The incoming slice63 and slice112 are read in this group; both are reassigned just after
        // slice55 is updated.
        this.state.slice201 ^= this.state.slice63;
        this.state.slice201 = this.state.slice108 & this.state.slice201;
        this.state.slice201 ^= this.state.slice112;
        // slice55 is written only here and is the common base of the group that follows.
        this.state.slice55 ^= this.state.slice201;
        // slice201 is reused right after its value was folded into slice55.
        this.state.slice201 = this.state.slice194 ^ this.state.slice55;
        // slice63 must read slice112 = slice55 & ~slice180 before the next step overwrites it; the
        // two results split slice135 by that value.
        this.state.slice112 = this.state.slice55 & (this.state.slice180 ^ -1);
        this.state.slice63 = this.state.slice135 & this.state.slice112;
        this.state.slice112 = this.state.slice135 & (this.state.slice112 ^ -1);
        this.state.slice112 ^= this.state.slice203;
        this.state.slice112 = this.state.slice158 & this.state.slice112;
        this.state.slice189 = this.state.slice55 & (this.state.slice161 ^ -1);
        this.state.slice189 ^= this.state.slice180;
        this.state.slice189 = this.state.slice135 & this.state.slice189;
        // slice55 & ~slice180 is formed four times in this group: bare above, then XORed with
        // slice161 here and with slice127 and slice203 below.
        this.state.slice137 = this.state.slice55 & (this.state.slice180 ^ -1);
        this.state.slice137 ^= this.state.slice161;
        this.state.slice94 = this.state.slice135 & this.state.slice137;
        this.state.slice94 ^= this.state.slice201;
        this.state.slice112 ^= this.state.slice94;
        // slice94 is reused after its earlier value went into slice112.
        this.state.slice94 = this.state.slice135 | this.state.slice137;
        this.state.slice94 = this.state.slice158 & this.state.slice94;
        this.state.slice201 = this.state.slice55 & this.state.slice180;
        this.state.slice201 ^= this.state.slice127;
        this.state.slice172 = this.state.slice135 & this.state.slice201;
        // slice172 and slice201 take the same value here. They diverge once slice172 is XORed with
        // slice194 and slice201 with slice110.
        this.state.slice201 = this.state.slice135 & this.state.slice201;
        this.state.slice149 = this.state.slice55 & this.state.slice180;
        this.state.slice149 ^= this.state.slice161;
        this.state.slice149 = this.state.slice135 & (this.state.slice149 ^ -1);
        this.state.slice110 = this.state.slice55 & (this.state.slice180 ^ -1);
        this.state.slice110 ^= this.state.slice127;
        this.state.slice201 ^= this.state.slice110;
        this.state.slice201 = this.state.slice158 & (this.state.slice201 ^ -1);
        this.state.slice110 = this.state.slice55 & (this.state.slice180 ^ -1);
        this.state.slice110 ^= this.state.slice203;
        this.state.slice110 = this.state.slice135 & this.state.slice110;
        this.state.slice110 = this.state.slice158 & (this.state.slice110 ^ -1);
        // slice127 is reused once its incoming value has been read into slice201 and slice110.
        this.state.slice127 = this.state.slice203 ^ this.state.slice55;
        this.state.slice189 ^= this.state.slice127;
        this.state.slice127 &= this.state.slice135 ^ -1;
        // slice134 is read with its incoming value and reassigned in the same step.
        this.state.slice134 = this.state.slice55 & (this.state.slice134 ^ -1);
        this.state.slice134 ^= this.state.slice203;
        this.state.slice127 ^= this.state.slice134;
        this.state.slice127 = this.state.slice158 & this.state.slice127;
        this.state.slice127 = this.state.slice189 ^ this.state.slice127;
        this.state.slice127 |= this.state.slice109;
        // slice189 = slice134 ^ (slice135 & (slice180 ^ slice55)), rebuilt after the previous
        // slice189 went into slice127.
        this.state.slice189 = this.state.slice180 ^ this.state.slice55;
        this.state.slice189 = this.state.slice135 & this.state.slice189;
        this.state.slice189 = this.state.slice134 ^ this.state.slice189;
        // The incoming slice116 is read here and once more for slice194 below, before slice116 is
        // rewritten in the slice76 group.
        this.state.slice134 = this.state.slice55 & (this.state.slice116 ^ -1);
        this.state.slice63 ^= this.state.slice134;
        this.state.slice201 = this.state.slice63 ^ this.state.slice201;
        this.state.slice201 = this.state.slice201 & this.state.slice109;
        // slice194 still holds its incoming value, which was also read a few groups up for
        // slice201.
        this.state.slice194 = this.state.slice55 & (this.state.slice194 ^ -1);
        this.state.slice194 ^= this.state.slice116;
        this.state.slice185 = this.state.slice194 ^ this.state.slice185;
        this.state.slice185 = this.state.slice158 & (this.state.slice185 ^ -1);
        this.state.slice185 = this.state.slice109 & (this.state.slice185 ^ -1);
        this.state.slice185 = this.state.slice112 ^ this.state.slice185;
        // slice86 is written only here; the slice153, slice113, slice176 and slice127 steps later
        // mask with it.
        this.state.slice86 = this.state.slice185 ^ this.state.slice86;
        this.state.slice172 = this.state.slice194 ^ this.state.slice172;
        this.state.slice172 = this.state.slice158 & this.state.slice172;
        this.state.slice172 = this.state.slice189 ^ this.state.slice172;
        this.state.slice172 = this.state.slice172 & this.state.slice109;
        // (slice55 & slice180) ^ slice180 is slice180 & ~slice55, which slice135 is then masked
        // against. With slice55 = 0b1100 and slice180 = 0b1010: 0b1000 ^ 0b1010 = 0b0010.
        this.state.slice189 = this.state.slice55 & this.state.slice180;
        this.state.slice189 = this.state.slice180 ^ this.state.slice189;
        this.state.slice189 = this.state.slice135 & (this.state.slice189 ^ -1);
        this.state.slice189 ^= this.state.slice137;
        // Three chained XORs carry slice189, slice110 and slice172 into slice76, which is written
        // only here.
        this.state.slice110 = this.state.slice189 ^ this.state.slice110;
        this.state.slice172 = this.state.slice110 ^ this.state.slice172;
        this.state.slice76 = this.state.slice172 ^ this.state.slice76;
        this.state.slice172 = this.state.slice76 & (this.state.slice68 ^ -1);
        // slice172 is slice76 & ~slice68 here, so this reduces to slice76 & slice68. With slice76
        // = 0b1100 and slice68 = 0b1010: slice172 = 0b0100 and slice189 = 0b1000.
        this.state.slice189 = this.state.slice76 & (this.state.slice172 ^ -1);
        this.state.slice189 ^= this.state.slice60;
        this.state.slice137 = this.state.slice210 | this.state.slice76;
        this.state.slice194 = this.state.slice100 | this.state.slice137;
        this.state.slice185 = this.state.slice76 & (this.state.slice210 ^ -1);
        // slice185 is slice76 & ~slice210, so this reduces to slice76 & slice210, the same value
        // later put in slice173.
        this.state.slice112 = this.state.slice76 & (this.state.slice185 ^ -1);
        // With the XOR of slice63 = slice76 & slice68 below, slice116 picks slice68 where slice76
        // is set and slice60 elsewhere, since the terms never overlap. With slice76 = 0b1100,
        // slice68 = 0b1010 and slice60 = 0b0110: 0b0010 ^ 0b1000 = 0b1010.
        this.state.slice116 = this.state.slice60 & (this.state.slice76 ^ -1);
        this.state.slice63 = this.state.slice76 & this.state.slice68;
        this.state.slice116 ^= this.state.slice63;
        // slice63 is slice76 & slice68 here, so slice134 = slice60 & slice76 & slice68.
        this.state.slice134 = this.state.slice60 & this.state.slice63;
        this.state.slice203 = this.state.slice210 ^ this.state.slice76;
        // slice172 is slice76 & ~slice68, so slice111 = slice76 & ~(slice60 ^ slice68). With
        // slice76 = 0b1111, slice60 = 0b1100 and slice68 = 0b1010: 0b1100 ^ 0b0101 = 0b1001.
        this.state.slice111 = this.state.slice60 & this.state.slice76;
        this.state.slice111 ^= this.state.slice172;
        // slice179 = slice76 & (slice60 ^ slice68), which is the complement of slice111 within the
        // slice76 lanes.
        this.state.slice179 = this.state.slice60 & this.state.slice76;
        this.state.slice179 ^= this.state.slice63;
        this.state.slice63 = this.state.slice68 & (this.state.slice76 ^ -1);
        // (slice68 & ~slice76) | slice76 reduces to slice68 | slice76.
        this.state.slice103 = this.state.slice63 | this.state.slice76;
        this.state.slice103 ^= this.state.slice60;
        // slice63 is now slice68 & ~slice76, disjoint from slice134, so this XOR gives slice68 &
        // (slice60 | ~slice76).
        this.state.slice134 ^= this.state.slice63;
        // slice136 picks slice60 where slice76 is set and slice68 elsewhere, the reverse of the
        // choice made for slice116.
        this.state.slice136 = this.state.slice60 & this.state.slice76;
        this.state.slice136 ^= this.state.slice63;
        // Two disjoint terms again: ~slice68 in the slice76 lanes and slice60 elsewhere.
        this.state.slice63 = this.state.slice60 & (this.state.slice76 ^ -1);
        this.state.slice63 ^= this.state.slice172;
        this.state.slice114 = this.state.slice60 & (this.state.slice76 ^ -1);
        // slice89 = slice210 & ~slice76, so slice171 = slice76 | slice89 is slice76 | slice210.
        this.state.slice89 = this.state.slice210 & (this.state.slice76 ^ -1);
        this.state.slice171 = this.state.slice76 | this.state.slice89;
        this.state.slice142 = this.state.slice68 ^ this.state.slice76;
        this.state.slice196 = this.state.slice60 & (this.state.slice142 ^ -1);
        // (slice60 & ~slice142) ^ slice142 is slice60 | slice142. The pair below gives slice142 &
        // ~slice60.
        this.state.slice196 ^= this.state.slice142;
        this.state.slice133 = this.state.slice60 & this.state.slice142;
        this.state.slice133 ^= this.state.slice142;
        // slice114 was slice60 & ~slice76 and now also takes slice68 ^ slice76.
        this.state.slice114 ^= this.state.slice142;
        this.state.slice192 = this.state.slice142 & this.state.slice60;
        this.state.slice192 ^= this.state.slice76;
        this.state.slice159 = this.state.slice60 & this.state.slice76;
        this.state.slice159 ^= this.state.slice68;
        this.state.slice173 = this.state.slice210 & this.state.slice76;
        this.state.slice127 ^= this.state.slice110;
        // slice72 is written only here; the slice181 group later ORs and masks with it.
        this.state.slice72 ^= this.state.slice127;
        // The incoming slice131 is read only here; the chain below passes through slice149,
        // slice94 and slice201 into slice58.
        this.state.slice131 = this.state.slice55 & this.state.slice131;
        this.state.slice131 ^= this.state.slice180;
        this.state.slice149 ^= this.state.slice131;
        this.state.slice94 ^= this.state.slice149;
        this.state.slice201 ^= this.state.slice94;
        // slice58 is written only here, so the masks built from it below and in the slice66 group
        // read this value.
        this.state.slice58 ^= this.state.slice201;
        // slice193 is still slice50 & ~slice168, so this is slice58 & ~(slice50 & ~slice168).
        this.state.slice193 = this.state.slice58 & (this.state.slice193 ^ -1);
        this.state.slice62 = this.state.slice62 & this.state.slice46;
        // slice113 and slice54 are read here with their incoming values; both are reassigned only
        // later.
        this.state.slice62 ^= this.state.slice113;
        this.state.slice62 = this.state.slice54 | this.state.slice62;
        this.state.slice148 ^= this.state.slice62;
        // The mask uses the incoming slice108, and the XOR uses the slice174 built from slice54
        // and slice70 earlier, before slice200 takes the result.
        this.state.slice148 = this.state.slice148 & (this.state.slice108 ^ -1);
        this.state.slice148 ^= this.state.slice174;
        this.state.slice200 ^= this.state.slice148;
        this.state.slice148 = this.state.slice200 & (this.state.slice207 ^ -1);
        // slice174 and slice148 take the same value here. They diverge when slice174 is XORed with
        // slice149 and slice148 with slice104.
        this.state.slice174 = this.state.slice65 | this.state.slice148;
        this.state.slice148 = this.state.slice65 | this.state.slice148;
        // The incoming slice140 and slice213 are read here; both names are reused later.
        this.state.slice140 = this.state.slice200 & this.state.slice140;
        this.state.slice140 ^= this.state.slice213;
        this.state.slice140 = this.state.slice121 & (this.state.slice140 ^ -1);
        // The incoming slice206 and slice215 are read here; slice215 must be read before the next
        // step reuses it.
        this.state.slice206 = this.state.slice200 & (this.state.slice206 ^ -1);
        this.state.slice206 ^= this.state.slice215;
        this.state.slice215 = this.state.slice200 & (this.state.slice207 ^ -1);
        // (slice200 & ~slice207) ^ slice207 is slice200 | slice207.
        this.state.slice215 ^= this.state.slice207;
        this.state.slice215 = this.state.slice65 & this.state.slice215;
        this.state.slice146 = this.state.slice200 & (this.state.slice146 ^ -1);
        this.state.slice146 ^= this.state.slice160;
        this.state.slice146 = this.state.slice121 & (this.state.slice146 ^ -1);
        // slice199 is masked in place by ~slice200 and is read once, in the slice123 chain below.
        this.state.slice199 &= this.state.slice200 ^ -1;
        this.state.slice160 = this.state.slice200 & (this.state.slice65 ^ -1);
        this.state.slice213 = this.state.slice200 & this.state.slice207;
        this.state.slice62 = this.state.slice200 & (this.state.slice123 ^ -1);
        this.state.slice62 ^= this.state.slice147;
        // The incoming slice202 and slice191 are read here; slice202 is read again in its own step
        // below before being reassigned.
        this.state.slice54 = this.state.slice200 & this.state.slice202;
        this.state.slice54 ^= this.state.slice191;
        this.state.slice54 = this.state.slice121 & (this.state.slice54 ^ -1);
        this.state.slice74 = this.state.slice200 & (this.state.slice74 ^ -1);
        this.state.slice74 ^= this.state.slice118;
        this.state.slice74 = this.state.slice121 & (this.state.slice74 ^ -1);
        this.state.slice74 ^= this.state.slice206;
        this.state.slice206 = this.state.slice200 & this.state.slice207;
        // (slice200 & slice207) ^ slice207 is slice207 & ~slice200.
        this.state.slice206 ^= this.state.slice207;
        this.state.slice206 &= this.state.slice65 ^ -1;
        // The incoming slice104 and slice147 are read here; slice104 is reassigned in the slice66
        // group.
        this.state.slice118 = this.state.slice104 | this.state.slice200;
        this.state.slice118 ^= this.state.slice147;
        this.state.slice54 ^= this.state.slice118;
        // slice118 collects slice147, the incoming slice208 and slice169, slice167 and slice74,
        // and ends in slice92, which is written only here.
        this.state.slice118 = this.state.slice200 & this.state.slice147;
        this.state.slice118 ^= this.state.slice208;
        this.state.slice118 = this.state.slice121 & this.state.slice118;
        this.state.slice118 ^= this.state.slice169;
        this.state.slice118 = this.state.slice167 & (this.state.slice118 ^ -1);
        this.state.slice118 ^= this.state.slice74;
        this.state.slice92 ^= this.state.slice118;
        this.state.slice145 = this.state.slice200 & (this.state.slice145 ^ -1);
        this.state.slice145 ^= this.state.slice104;
        this.state.slice145 = this.state.slice121 & this.state.slice145;
        this.state.slice145 ^= this.state.slice62;
        this.state.slice176 = this.state.slice200 & (this.state.slice176 ^ -1);
        this.state.slice176 ^= this.state.slice208;
        this.state.slice140 ^= this.state.slice176;
        this.state.slice202 = this.state.slice200 & this.state.slice202;
        this.state.slice202 ^= this.state.slice204;
        this.state.slice202 = this.state.slice167 & (this.state.slice202 ^ -1);
        this.state.slice202 ^= this.state.slice140;
        // slice66 is written only here; from the next step on it is combined with slice50 and
        // slice168 in many ways.
        this.state.slice66 ^= this.state.slice202;
        this.state.slice202 = this.state.slice66 | this.state.slice50;
        this.state.slice140 = this.state.slice66 & (this.state.slice168 ^ -1);
        // slice204 holds slice66 ^ slice50. slice204 & ~slice168 is formed three times below and
        // XORed with slice66, with slice202 (slice66 | slice50) and with slice50.
        this.state.slice204 = this.state.slice66 ^ this.state.slice50;
        this.state.slice176 = this.state.slice204 & (this.state.slice168 ^ -1);
        this.state.slice176 ^= this.state.slice66;
        this.state.slice176 = this.state.slice58 & (this.state.slice176 ^ -1);
        this.state.slice208 = this.state.slice204 & (this.state.slice168 ^ -1);
        this.state.slice208 ^= this.state.slice202;
        this.state.slice208 = this.state.slice58 & (this.state.slice208 ^ -1);
        this.state.slice202 = this.state.slice204 & (this.state.slice168 ^ -1);
        this.state.slice202 ^= this.state.slice50;
        this.state.slice193 ^= this.state.slice202;
        this.state.slice140 ^= this.state.slice204;
        this.state.slice140 = this.state.slice58 & this.state.slice140;
        this.state.slice202 = this.state.slice168 | this.state.slice204;
        this.state.slice202 ^= this.state.slice66;
        this.state.slice208 ^= this.state.slice202;
        // With the next step this gives slice168 & ~slice204; the two steps after split that value
        // by slice58, and slice204 must read slice202 before slice202 is masked in place.
        this.state.slice202 = this.state.slice168 | this.state.slice204;
        this.state.slice202 ^= this.state.slice204;
        this.state.slice204 = this.state.slice202 & this.state.slice58;
        this.state.slice202 = this.state.slice202 & (this.state.slice58 ^ -1);
        // slice62 = slice50 & ~slice66 seeds slice104, slice118, slice204, slice74 and slice169
        // before being overwritten.
        this.state.slice62 = this.state.slice50 & (this.state.slice66 ^ -1);
        this.state.slice104 = this.state.slice168 | this.state.slice62;
        this.state.slice118 = this.state.slice58 & (this.state.slice62 ^ -1);
        this.state.slice204 ^= this.state.slice62;
        this.state.slice204 |= this.state.slice82;
        this.state.slice74 = this.state.slice62 & (this.state.slice168 ^ -1);
        // slice169 becomes (slice168 | slice66) ^ (slice50 & slice66).
        this.state.slice169 = this.state.slice168 | this.state.slice66;
        this.state.slice191 = this.state.slice50 & this.state.slice66;
        this.state.slice169 ^= this.state.slice191;
        this.state.slice140 ^= this.state.slice169;
        this.state.slice204 ^= this.state.slice140;
        // slice140 is reused as slice66 & ~slice50, the counterpart of slice62 = slice50 &
        // ~slice66.
        this.state.slice140 = this.state.slice66 & (this.state.slice50 ^ -1);
        this.state.slice169 = this.state.slice140 & (this.state.slice168 ^ -1);
        this.state.slice169 ^= this.state.slice62;
        this.state.slice118 ^= this.state.slice169;
        this.state.slice118 |= this.state.slice82;
        this.state.slice118 ^= this.state.slice208;
        // This reads slice118 before the next step masks it in place, and the two results differ.
        // With slice170 = 0b1100 and slice118 = 0b1010: slice208 = 0b0100, while slice118 becomes
        // 0b0010.
        this.state.slice208 = this.state.slice170 & (this.state.slice118 ^ -1);
        this.state.slice118 &= this.state.slice170 ^ -1;
        this.state.slice169 = this.state.slice58 & (this.state.slice140 ^ -1);
        this.state.slice169 ^= this.state.slice74;
        this.state.slice169 = this.state.slice169 & (this.state.slice82 ^ -1);
        this.state.slice104 ^= this.state.slice140;
        this.state.slice176 ^= this.state.slice104;
        this.state.slice169 ^= this.state.slice176;
        // slice176 must read slice169 before slice169 is masked by slice170 below; slice57 is
        // written only here.
        this.state.slice176 = this.state.slice170 | this.state.slice169;
        this.state.slice176 ^= this.state.slice204;
        this.state.slice57 ^= this.state.slice176;
        // slice169 ends as ((slice169 & slice170) ^ slice204) ^ slice121 and is not written again;
        // the slice113 and slice200 groups near the end mask with it.
        this.state.slice169 &= this.state.slice170;
        this.state.slice169 ^= this.state.slice204;
        this.state.slice169 ^= this.state.slice121;
        this.state.slice202 = this.state.slice140 ^ this.state.slice202;
        this.state.slice202 |= this.state.slice82;
        this.state.slice202 ^= this.state.slice193;
        this.state.slice118 ^= this.state.slice202;
        // slice99 is updated only here. All its earlier uses as a mask in the slice107 group read
        // the incoming value.
        this.state.slice99 = this.state.slice118 ^ this.state.slice99;
        this.state.slice208 ^= this.state.slice202;
        // slice109 is updated only here. The earlier masks read its incoming value; the slice85
        // masks below read this updated one.
        this.state.slice109 = this.state.slice208 ^ this.state.slice109;
        // The incoming slice147 and slice128 are read here; slice178, written only here, takes the
        // result.
        this.state.slice147 = this.state.slice200 & (this.state.slice147 ^ -1);
        this.state.slice147 ^= this.state.slice128;
        this.state.slice146 = this.state.slice147 ^ this.state.slice146;
        this.state.slice146 = this.state.slice167 & (this.state.slice146 ^ -1);
        this.state.slice146 ^= this.state.slice145;
        this.state.slice178 ^= this.state.slice146;
        this.state.slice146 = this.state.slice178 | this.state.slice138;
        // slice145 and slice147 both become slice178 & ~slice168; slice128 takes slice147 &
        // slice102 and slice147 is masked the same way, so those two end equal.
        this.state.slice145 = this.state.slice178 & (this.state.slice168 ^ -1);
        this.state.slice147 = this.state.slice178 & (this.state.slice168 ^ -1);
        this.state.slice128 = this.state.slice147 & this.state.slice102;
        this.state.slice147 &= this.state.slice102;
        this.state.slice208 = this.state.slice102 | this.state.slice178;
        this.state.slice208 &= this.state.slice82 ^ -1;
        // slice118 takes the slice102 lanes where slice202 = slice168 | slice178 is clear, and
        // must read slice202 before slice202 is narrowed to the slice102 lanes.
        this.state.slice202 = this.state.slice168 | this.state.slice178;
        this.state.slice118 = this.state.slice102 & (this.state.slice202 ^ -1);
        this.state.slice202 &= this.state.slice102;
        // The incoming slice123 and slice153 are read in this chain; slice181, written only here,
        // takes the result.
        this.state.slice123 = this.state.slice200 & this.state.slice123;
        this.state.slice123 ^= this.state.slice153;
        this.state.slice123 = this.state.slice121 & (this.state.slice123 ^ -1);
        this.state.slice123 ^= this.state.slice199;
        this.state.slice123 = this.state.slice167 & (this.state.slice123 ^ -1);
        this.state.slice123 ^= this.state.slice54;
        this.state.slice181 ^= this.state.slice123;
        this.state.slice123 = this.state.slice181 & (this.state.slice48 ^ -1);
        this.state.slice123 = this.state.slice123 & (this.state.slice195 ^ -1);
        // slice54 = slice181 | slice72, so slice199 = ((slice48 | slice54) ^ slice54) & slice80 is
        // slice48 & ~slice181 & ~slice72 & slice80.
        this.state.slice54 = this.state.slice181 | this.state.slice72;
        this.state.slice199 = this.state.slice48 | this.state.slice54;
        this.state.slice199 ^= this.state.slice54;
        this.state.slice199 &= this.state.slice80;
        // slice153 is split by slice80: slice193 takes the set lanes and must read it before
        // slice153 keeps only the clear ones.
        this.state.slice153 = this.state.slice54 & (this.state.slice48 ^ -1);
        this.state.slice153 ^= this.state.slice181;
        this.state.slice193 = this.state.slice80 & this.state.slice153;
        this.state.slice153 &= this.state.slice80 ^ -1;
        this.state.slice140 = this.state.slice54 & (this.state.slice48 ^ -1);
        this.state.slice204 = this.state.slice54 & (this.state.slice48 ^ -1);
        // Since slice54 is slice181 | slice72, this is slice181 & ~slice72. With slice181 = 0b1100
        // and slice72 = 0b1010: 0b1110 & 0b0101 = 0b0100.
        this.state.slice176 = this.state.slice54 & (this.state.slice72 ^ -1);
        this.state.slice104 = this.state.slice48 | this.state.slice176;
        this.state.slice104 ^= this.state.slice181;
        this.state.slice176 = this.state.slice48 | this.state.slice176;
        this.state.slice176 |= this.state.slice80;
        // slice74 recomputes slice181 & ~slice72 because slice176 has been overwritten.
        this.state.slice74 = this.state.slice181 & (this.state.slice72 ^ -1);
        this.state.slice62 = this.state.slice74 & (this.state.slice48 ^ -1);
        this.state.slice62 ^= this.state.slice72;
        this.state.slice74 = this.state.slice74 & (this.state.slice48 ^ -1);
        this.state.slice191 = this.state.slice181 & (this.state.slice48 ^ -1);
        // slice113 = slice181 ^ slice72. slice94 must read slice201 = slice113 & ~slice48 before
        // slice201 is masked by ~slice80.
        this.state.slice113 = this.state.slice181 ^ this.state.slice72;
        this.state.slice201 = this.state.slice113 & (this.state.slice48 ^ -1);
        this.state.slice94 = this.state.slice80 | this.state.slice201;
        this.state.slice94 ^= this.state.slice104;
        this.state.slice201 &= this.state.slice80 ^ -1;
        this.state.slice201 ^= this.state.slice62;
        this.state.slice204 ^= this.state.slice113;
        this.state.slice204 &= this.state.slice80 ^ -1;
        this.state.slice204 ^= this.state.slice104;
        this.state.slice204 |= this.state.slice151;
        this.state.slice153 ^= this.state.slice113;
        this.state.slice74 ^= this.state.slice113;
        this.state.slice62 = this.state.slice80 & this.state.slice74;
        this.state.slice62 |= this.state.slice151;
        this.state.slice62 ^= this.state.slice94;
        this.state.slice74 = this.state.slice80 & (this.state.slice74 ^ -1);
        this.state.slice74 ^= this.state.slice104;
        this.state.slice204 ^= this.state.slice74;
        this.state.slice74 = this.state.slice181 & (this.state.slice48 ^ -1);
        // (slice181 & ~slice48) ^ slice181 reduces to slice181 & slice48.
        this.state.slice74 ^= this.state.slice181;
        // slice74 is slice181 & slice48 here, so slice104 = slice181 & slice48 & ~slice80, and
        // slice199 takes the unmasked product.
        this.state.slice104 = this.state.slice74 & (this.state.slice80 ^ -1);
        this.state.slice199 ^= this.state.slice74;
        this.state.slice94 = this.state.slice48 | this.state.slice181;
        this.state.slice94 ^= this.state.slice54;
        this.state.slice94 |= this.state.slice80;
        this.state.slice94 ^= this.state.slice48;
        this.state.slice94 |= this.state.slice151;
        this.state.slice94 ^= this.state.slice153;
        // slice153 = slice181 & slice72, so slice54 becomes slice48 | (slice72 & ~slice181).
        this.state.slice153 = this.state.slice181 & this.state.slice72;
        this.state.slice54 = this.state.slice72 & (this.state.slice153 ^ -1);
        this.state.slice54 = this.state.slice48 | this.state.slice54;
        this.state.slice149 = this.state.slice153 ^ this.state.slice48;
        this.state.slice193 ^= this.state.slice149;
        this.state.slice193 &= this.state.slice151 ^ -1;
        this.state.slice104 ^= this.state.slice153;
        this.state.slice104 &= this.state.slice151 ^ -1;
        // slice153 is reused as slice72 & ~slice181, so slice54 is now slice48 | slice153 and its
        // later XOR with slice153 leaves slice48 & ~slice153. With slice48 = 0b1100 and slice153 =
        // 0b1010: 0b1110 ^ 0b1010 = 0b0100.
        this.state.slice153 = this.state.slice72 & (this.state.slice181 ^ -1);
        this.state.slice131 = this.state.slice153 & (this.state.slice80 ^ -1);
        this.state.slice131 ^= this.state.slice74;
        this.state.slice131 &= this.state.slice151 ^ -1;
        this.state.slice131 ^= this.state.slice199;
        this.state.slice131 = this.state.slice56 & (this.state.slice131 ^ -1);
        this.state.slice199 = this.state.slice153 & (this.state.slice48 ^ -1);
        this.state.slice176 ^= this.state.slice199;
        this.state.slice176 = this.state.slice56 & this.state.slice176;
        this.state.slice176 ^= this.state.slice204;
        // slice91 is written only here; its earlier reads as a mask in the slice107 and slice205
        // groups saw the incoming value.
        this.state.slice91 ^= this.state.slice176;
        this.state.slice54 ^= this.state.slice153;
        this.state.slice54 = this.state.slice80 & (this.state.slice54 ^ -1);
        this.state.slice54 ^= this.state.slice113;
        this.state.slice193 ^= this.state.slice54;
        this.state.slice131 ^= this.state.slice193;
        // slice85 is updated only here. Every earlier read, from the slice77 group on, used its
        // incoming value.
        this.state.slice85 ^= this.state.slice131;
        // These use the new slice85 and slice109; slice54 becomes (slice85 & ~slice109) ^
        // slice109, which is slice85 | slice109.
        this.state.slice131 = this.state.slice85 & this.state.slice109;
        this.state.slice193 = this.state.slice85 & (this.state.slice109 ^ -1);
        this.state.slice54 = this.state.slice85 & (this.state.slice109 ^ -1);
        this.state.slice54 ^= this.state.slice109;
        this.state.slice140 ^= this.state.slice153;
        this.state.slice140 = this.state.slice140 & (this.state.slice80 ^ -1);
        this.state.slice140 ^= this.state.slice149;
        this.state.slice104 ^= this.state.slice140;
        this.state.slice104 = this.state.slice56 & (this.state.slice104 ^ -1);
        this.state.slice104 ^= this.state.slice94;
        // slice79 is written only here; the slice200 group near the end masks with it.
        this.state.slice79 ^= this.state.slice104;
        this.state.slice153 ^= this.state.slice48;
        this.state.slice153 = this.state.slice80 & (this.state.slice153 ^ -1);
        this.state.slice153 ^= this.state.slice48;
        this.state.slice153 |= this.state.slice151;
        this.state.slice153 ^= this.state.slice201;
        this.state.slice153 = this.state.slice56 & this.state.slice153;
        this.state.slice153 ^= this.state.slice62;
        // slice180 is written only here; every earlier read, in the slice55 group, used its
        // incoming value.
        this.state.slice180 ^= this.state.slice153;
        // slice46 is first reassigned here. Every earlier read used its incoming value.
        this.state.slice46 = this.state.slice155 & (this.state.slice46 ^ -1);
        // The incoming slice155, slice177 and slice117 are read here, and the incoming slice108
        // masks the result, before all four names are reassigned below.
        this.state.slice46 ^= this.state.slice177;
        this.state.slice46 = this.state.slice108 & (this.state.slice46 ^ -1);
        this.state.slice46 ^= this.state.slice117;
        // slice175 is written only here and is a base from the next step on.
        this.state.slice175 ^= this.state.slice46;
        this.state.slice213 ^= this.state.slice175;
        this.state.slice213 |= this.state.slice65;
        this.state.slice46 = this.state.slice200 & this.state.slice175;
        // slice117 = slice207 & slice175, so slice108 below is slice175 & ~slice207, the same
        // value later built directly as slice94. With slice175 = 0b1100 and slice207 = 0b1010:
        // slice117 = 0b1000 and slice108 = 0b0100.
        this.state.slice117 = this.state.slice207 & this.state.slice175;
        // slice108 is first reassigned here. All earlier masks with slice108 read its incoming
        // value.
        this.state.slice108 = this.state.slice175 & (this.state.slice117 ^ -1);
        this.state.slice177 = this.state.slice200 & (this.state.slice108 ^ -1);
        // (slice200 & ~slice108) ^ slice108 is slice200 | slice108. The slice117 pair below
        // reduces the same way, to slice200 | slice117.
        this.state.slice177 ^= this.state.slice108;
        this.state.slice177 |= this.state.slice65;
        this.state.slice108 = this.state.slice200 & (this.state.slice117 ^ -1);
        this.state.slice108 ^= this.state.slice117;
        this.state.slice108 &= this.state.slice65 ^ -1;
        this.state.slice155 = this.state.slice65 & (this.state.slice117 ^ -1);
        this.state.slice153 = this.state.slice200 & (this.state.slice117 ^ -1);
        this.state.slice62 = this.state.slice65 & this.state.slice117;
        this.state.slice201 = this.state.slice200 & (this.state.slice117 ^ -1);
        // slice104 = (slice200 & slice117) ^ slice175 goes into slice148, which still holds
        // slice65 | (slice200 & ~slice207), and into slice108.
        this.state.slice104 = this.state.slice200 & this.state.slice117;
        this.state.slice104 ^= this.state.slice175;
        this.state.slice148 ^= this.state.slice104;
        this.state.slice148 = this.state.slice163 & this.state.slice148;
        this.state.slice108 ^= this.state.slice104;
        this.state.slice94 = this.state.slice175 & (this.state.slice207 ^ -1);
        this.state.slice140 = this.state.slice200 & this.state.slice94;
        // (slice200 & slice94) ^ slice94 is slice94 & ~slice200.
        this.state.slice140 ^= this.state.slice94;
        // slice155 is slice65 & ~slice117 before this XOR; slice140 is masked by ~slice65 only
        // after slice155 reads it.
        this.state.slice155 ^= this.state.slice140;
        this.state.slice155 = this.state.slice163 & (this.state.slice155 ^ -1);
        this.state.slice140 = this.state.slice140 & (this.state.slice65 ^ -1);
        this.state.slice149 = this.state.slice200 & this.state.slice94;
        this.state.slice149 ^= this.state.slice207;
        this.state.slice174 ^= this.state.slice149;
        this.state.slice174 = this.state.slice163 & (this.state.slice174 ^ -1);
        this.state.slice174 ^= this.state.slice140;
        this.state.slice174 = this.state.slice121 & (this.state.slice174 ^ -1);
        this.state.slice46 ^= this.state.slice94;
        this.state.slice213 ^= this.state.slice46;
        this.state.slice213 = this.state.slice163 & (this.state.slice213 ^ -1);
        this.state.slice46 = this.state.slice200 & this.state.slice94;
        this.state.slice46 ^= this.state.slice117;
        this.state.slice62 ^= this.state.slice46;
        this.state.slice62 = this.state.slice163 & (this.state.slice62 ^ -1);
        this.state.slice62 ^= this.state.slice108;
        // slice108 is overwritten here after being read into slice62.
        this.state.slice108 = this.state.slice65 & (this.state.slice46 ^ -1);
        this.state.slice108 ^= this.state.slice104;
        this.state.slice213 ^= this.state.slice108;
        this.state.slice213 = this.state.slice121 & this.state.slice213;
        this.state.slice108 = this.state.slice175 & (this.state.slice65 ^ -1);
        // slice104 = slice207 ^ slice175, and slice140 = slice104 ^ slice200 is what slice177
        // accumulates.
        this.state.slice104 = this.state.slice207 ^ this.state.slice175;
        this.state.slice117 = this.state.slice200 & (this.state.slice104 ^ -1);
        this.state.slice140 = this.state.slice104 ^ this.state.slice200;
        this.state.slice177 ^= this.state.slice140;
        this.state.slice140 = this.state.slice200 & (this.state.slice104 ^ -1);
        this.state.slice140 ^= this.state.slice94;
        this.state.slice140 ^= this.state.slice65;
        // slice153 still holds slice200 & ~slice117 from before slice117 was reassigned; this
        // chains it with slice104 into slice206 and slice148.
        this.state.slice153 ^= this.state.slice104;
        this.state.slice206 ^= this.state.slice153;
        this.state.slice148 ^= this.state.slice206;
        this.state.slice148 = this.state.slice121 & (this.state.slice148 ^ -1);
        this.state.slice206 = this.state.slice65 & (this.state.slice175 ^ -1);
        this.state.slice206 ^= this.state.slice46;
        this.state.slice206 = this.state.slice163 & this.state.slice206;
        this.state.slice46 = this.state.slice175 | this.state.slice207;
        this.state.slice201 ^= this.state.slice46;
        this.state.slice108 ^= this.state.slice201;
        this.state.slice206 ^= this.state.slice108;
        this.state.slice213 ^= this.state.slice206;
        // slice70 is updated only here. The earlier masks in the slice190, slice103 and slice174
        // groups read its incoming value.
        this.state.slice70 ^= this.state.slice213;
        this.state.slice213 = this.state.slice70 & (this.state.slice132 ^ -1);
        // (slice70 & ~slice132) ^ slice70 reduces to slice70 & slice132.
        this.state.slice213 ^= this.state.slice70;
        this.state.slice213 |= this.state.slice122;
        // slice206 = slice70 ^ slice48 and slice201 = slice206 ^ slice181 are XOR bases for the
        // steps below.
        this.state.slice206 = this.state.slice70 ^ this.state.slice48;
        this.state.slice108 = this.state.slice181 & this.state.slice206;
        this.state.slice108 ^= this.state.slice48;
        this.state.slice201 = this.state.slice206 ^ this.state.slice181;
        this.state.slice153 = this.state.slice195 | this.state.slice206;
        this.state.slice104 = this.state.slice181 & this.state.slice206;
        this.state.slice94 = this.state.slice181 & this.state.slice70;
        this.state.slice149 = this.state.slice48 | this.state.slice70;
        this.state.slice149 = this.state.slice181 & (this.state.slice149 ^ -1);
        this.state.slice149 &= this.state.slice195 ^ -1;
        // slice113 = slice70 & slice48, and (slice181 & slice113) ^ slice113 reduces to slice113 &
        // ~slice181. With slice113 = 0b1100 and slice181 = 0b1010: 0b1000 ^ 0b1100 = 0b0100.
        this.state.slice113 = this.state.slice70 & this.state.slice48;
        this.state.slice176 = this.state.slice181 & this.state.slice113;
        this.state.slice176 ^= this.state.slice113;
        // slice153 is still slice195 | slice206 and ends as slice78 | (slice86 & ~(slice153 ^
        // slice176)), reading slice176 before it is masked by ~slice195.
        this.state.slice153 ^= this.state.slice176;
        this.state.slice153 = this.state.slice86 & (this.state.slice153 ^ -1);
        this.state.slice153 = this.state.slice78 | this.state.slice153;
        this.state.slice176 = this.state.slice176 & (this.state.slice195 ^ -1);
        this.state.slice204 = this.state.slice195 | this.state.slice113;
        this.state.slice204 ^= this.state.slice201;
        this.state.slice113 = this.state.slice113 & (this.state.slice195 ^ -1);
        this.state.slice113 ^= this.state.slice108;
        this.state.slice113 = this.state.slice86 & (this.state.slice113 ^ -1);
        // slice201 = slice70 & ~slice205 feeds slice199 and, after slice74 is consumed, a fresh
        // slice74 = slice201 & ~slice132.
        this.state.slice201 = this.state.slice70 & (this.state.slice205 ^ -1);
        this.state.slice199 = this.state.slice201 ^ this.state.slice132;
        this.state.slice199 = this.state.slice199 & (this.state.slice122 ^ -1);
        this.state.slice74 = this.state.slice132 | this.state.slice201;
        // (slice132 | slice201) ^ slice201 reduces to slice132 & ~slice201.
        this.state.slice74 ^= this.state.slice201;
        this.state.slice199 ^= this.state.slice74;
        this.state.slice74 = this.state.slice201 & (this.state.slice132 ^ -1);
        // Since slice201 is slice70 & ~slice205, slice127 reduces to slice205 | slice70. With
        // slice205 = 0b1100 and slice70 = 0b1010: slice201 = 0b0010 and slice127 = 0b1110.
        this.state.slice127 = this.state.slice205 | this.state.slice201;
        this.state.slice110 = this.state.slice127 & (this.state.slice132 ^ -1);
        this.state.slice64 = this.state.slice127 ^ this.state.slice132;
        this.state.slice165 = this.state.slice122 | this.state.slice64;
        this.state.slice165 ^= this.state.slice110;
        this.state.slice165 = this.state.slice165 & (this.state.slice78 ^ -1);
        this.state.slice127 = this.state.slice127 & (this.state.slice132 ^ -1);
        // slice186 and slice143 both start as slice70 & ~slice132 and diverge through XORs with
        // different slice129 values; slice141 = slice132 | slice70.
        this.state.slice186 = this.state.slice70 & (this.state.slice132 ^ -1);
        this.state.slice141 = this.state.slice132 | this.state.slice70;
        this.state.slice143 = this.state.slice70 & (this.state.slice132 ^ -1);
        this.state.slice120 = this.state.slice48 & (this.state.slice70 ^ -1);
        this.state.slice149 = this.state.slice120 ^ this.state.slice149;
        this.state.slice113 = this.state.slice149 ^ this.state.slice113;
        this.state.slice113 = this.state.slice113 & (this.state.slice78 ^ -1);
        this.state.slice149 = this.state.slice181 & this.state.slice120;
        this.state.slice149 = this.state.slice149 & (this.state.slice195 ^ -1);
        this.state.slice166 = this.state.slice195 & this.state.slice120;
        // slice120 was slice48 & ~slice70, so this reduces to slice48 & slice70. With slice48 =
        // 0b1100 and slice70 = 0b1010: slice120 = 0b0100, then 0b1100 & 0b1011 = 0b1000.
        this.state.slice120 = this.state.slice48 & (this.state.slice120 ^ -1);
        this.state.slice104 = this.state.slice120 ^ this.state.slice104;
        this.state.slice71 = this.state.slice181 & (this.state.slice120 ^ -1);
        this.state.slice71 ^= this.state.slice206;
        this.state.slice71 = this.state.slice195 | this.state.slice71;
        this.state.slice94 = this.state.slice120 ^ this.state.slice94;
        this.state.slice120 = this.state.slice181 & (this.state.slice70 ^ -1);
        this.state.slice176 = this.state.slice120 ^ this.state.slice176;
        this.state.slice176 = this.state.slice86 & (this.state.slice176 ^ -1);
        this.state.slice176 ^= this.state.slice204;
        this.state.slice113 = this.state.slice176 ^ this.state.slice113;
        // slice65 is only read in this method. slice113 is not written after this and serves as a
        // mask to the end.
        this.state.slice113 = this.state.slice113 ^ this.state.slice65;
        // In the following steps, slice204 reduces to slice169 & ~slice113 and slice182 to
        // slice169 | slice113. slice120 and slice217 both start as slice113 & slice169 and diverge
        // through different XORs.
        this.state.slice176 = this.state.slice113 & (this.state.slice169 ^ -1);
        this.state.slice204 = this.state.slice113 & this.state.slice169;
        this.state.slice204 = this.state.slice169 ^ this.state.slice204;
        this.state.slice120 = this.state.slice113 & this.state.slice169;
        this.state.slice182 = this.state.slice113 & (this.state.slice169 ^ -1);
        this.state.slice182 = this.state.slice169 ^ this.state.slice182;
        this.state.slice217 = this.state.slice113 & this.state.slice169;
        // slice129 = slice70 ^ slice205, and since slice143 was slice70 & ~slice132 it becomes
        // (slice70 & slice132) ^ slice205.
        this.state.slice129 = this.state.slice70 ^ this.state.slice205;
        this.state.slice143 = this.state.slice129 ^ this.state.slice143;
        this.state.slice216 = this.state.slice143 & (this.state.slice122 ^ -1);
        this.state.slice216 = this.state.slice78 | this.state.slice216;
        this.state.slice129 = this.state.slice129 ^ this.state.slice132;
        this.state.slice95 = this.state.slice129 ^ this.state.slice95;
        // slice129 is reused as slice205 & ~slice70 after its XOR value went into slice143 and
        // slice95.
        this.state.slice129 = this.state.slice205 & (this.state.slice70 ^ -1);
        this.state.slice214 = this.state.slice132 | this.state.slice129;
        this.state.slice139 = this.state.slice214 ^ this.state.slice139;
        // With the next step this is slice139 & slice78, so slice214 = slice210 & ~(slice139 &
        // slice78). With slice139 = 0b1100 and slice78 = 0b1010: 0b0100 ^ 0b1100 = 0b1000.
        this.state.slice214 = this.state.slice139 & (this.state.slice78 ^ -1);
        this.state.slice214 = this.state.slice139 ^ this.state.slice214;
        this.state.slice214 = this.state.slice210 & (this.state.slice214 ^ -1);
        this.state.slice186 = this.state.slice129 ^ this.state.slice186;
        this.state.slice213 = this.state.slice186 ^ this.state.slice213;
        this.state.slice213 = this.state.slice78 | this.state.slice213;
        this.state.slice213 = this.state.slice95 ^ this.state.slice213;
        this.state.slice214 = this.state.slice213 ^ this.state.slice214;
        // This is the second update of slice87. The masks built from it earlier used the first.
        this.state.slice87 = this.state.slice214 ^ this.state.slice87;
        this.state.slice186 = this.state.slice122 & (this.state.slice186 ^ -1);
        this.state.slice186 = this.state.slice78 | this.state.slice186;
        this.state.slice127 = this.state.slice129 ^ this.state.slice127;
        this.state.slice214 = this.state.slice129 ^ this.state.slice132;
        this.state.slice214 = this.state.slice122 & (this.state.slice214 ^ -1);
        this.state.slice214 = this.state.slice143 ^ this.state.slice214;
        this.state.slice186 = this.state.slice214 ^ this.state.slice186;
        this.state.slice74 = this.state.slice129 ^ this.state.slice74;
        this.state.slice144 = this.state.slice74 ^ this.state.slice144;
        this.state.slice216 = this.state.slice144 ^ this.state.slice216;
        // slice129 is slice205 & ~slice70, so this reduces to slice205 & slice70. With slice205 =
        // 0b1100 and slice70 = 0b1010: slice129 = 0b0100, then 0b1100 & 0b1011 = 0b1000.
        this.state.slice129 = this.state.slice205 & (this.state.slice129 ^ -1);
        this.state.slice47 = this.state.slice129 ^ this.state.slice47;
        this.state.slice47 = this.state.slice122 & this.state.slice47;
        this.state.slice47 = this.state.slice110 ^ this.state.slice47;
        this.state.slice165 = this.state.slice47 ^ this.state.slice165;
        this.state.slice165 = this.state.slice165 & (this.state.slice210 ^ -1);
        this.state.slice165 = this.state.slice186 ^ this.state.slice165;
        // slice200 is updated here a second time. All earlier reads used the value left by the
        // slice148 XOR, and the masks that follow use this one.
        this.state.slice200 = this.state.slice165 ^ this.state.slice200;
        // slice165 holds slice169 & ~slice200 only for slice120, then becomes slice200 ^ slice169;
        // slice47, slice110 and slice144 all start as slice113 & slice165 and diverge.
        this.state.slice165 = this.state.slice169 & (this.state.slice200 ^ -1);
        this.state.slice120 = this.state.slice165 ^ this.state.slice120;
        this.state.slice165 = this.state.slice200 ^ this.state.slice169;
        this.state.slice47 = this.state.slice113 & this.state.slice165;
        this.state.slice47 = this.state.slice200 ^ this.state.slice47;
        this.state.slice110 = this.state.slice113 & this.state.slice165;
        this.state.slice110 = this.state.slice169 ^ this.state.slice110;
        this.state.slice144 = this.state.slice113 & this.state.slice165;
        this.state.slice74 = this.state.slice79 & (this.state.slice200 ^ -1);
        // slice214 = slice200 & slice169, so after the next two steps slice213 = slice113 &
        // ~(slice169 & ~slice200).
        this.state.slice214 = this.state.slice200 & this.state.slice169;
        this.state.slice143 = this.state.slice113 & (this.state.slice214 ^ -1);
        this.state.slice213 = this.state.slice169 & (this.state.slice214 ^ -1);
        this.state.slice213 = this.state.slice113 & (this.state.slice213 ^ -1);
        this.state.slice95 = this.state.slice79 & this.state.slice200;
        // slice139 = slice200 | slice169 is the base for slice106, slice217, slice52, slice218,
        // slice219, slice143, slice220 and slice221.
        this.state.slice139 = this.state.slice200 | this.state.slice169;
        this.state.slice106 = this.state.slice113 & this.state.slice139;
        this.state.slice106 = this.state.slice165 ^ this.state.slice106;
        this.state.slice217 = this.state.slice139 ^ this.state.slice217;
        this.state.slice52 = this.state.slice113 & (this.state.slice139 ^ -1);
        this.state.slice218 = this.state.slice113 & this.state.slice139;
        this.state.slice218 = this.state.slice169 ^ this.state.slice218;
        this.state.slice219 = this.state.slice139 ^ this.state.slice113;
        this.state.slice143 = this.state.slice139 ^ this.state.slice143;
        // slice139 & ~slice169 equals slice200 & ~slice169, so slice220 = slice113 & ~(slice200 &
        // ~slice169), the counterpart of slice213 above.
        this.state.slice220 = this.state.slice139 & (this.state.slice169 ^ -1);
        this.state.slice220 = this.state.slice113 & (this.state.slice220 ^ -1);
        this.state.slice221 = this.state.slice113 & (this.state.slice139 ^ -1);
        this.state.slice221 = this.state.slice200 ^ this.state.slice221;
        // slice222 = slice200 & ~slice169 is read by slice144, slice223 and slice213 before being
        // narrowed to slice113 & slice222 and XORed with slice139.
        this.state.slice222 = this.state.slice200 & (this.state.slice169 ^ -1);
        this.state.slice144 = this.state.slice222 ^ this.state.slice144;
        this.state.slice223 = this.state.slice113 & this.state.slice222;
        this.state.slice213 = this.state.slice222 ^ this.state.slice213;
        this.state.slice222 = this.state.slice113 & this.state.slice222;
        this.state.slice222 = this.state.slice139 ^ this.state.slice222;
        // slice141 is slice132 | slice70 and slice129 is slice205 & slice70; their XOR is masked
        // by ~slice122 twice, for the slice129 and slice141 results.
        this.state.slice141 = this.state.slice129 ^ this.state.slice141;
        this.state.slice129 = this.state.slice141 & (this.state.slice122 ^ -1);
        this.state.slice129 = this.state.slice127 ^ this.state.slice129;
        this.state.slice129 = this.state.slice78 | this.state.slice129;
        this.state.slice141 = this.state.slice141 & (this.state.slice122 ^ -1);
        this.state.slice141 = this.state.slice132 ^ this.state.slice141;
        this.state.slice141 = this.state.slice78 | this.state.slice141;
        this.state.slice141 = this.state.slice199 ^ this.state.slice141;
        this.state.slice141 = this.state.slice210 & this.state.slice141;
        this.state.slice141 = this.state.slice216 ^ this.state.slice141;
        // This is the second update of slice130. The opening steps read the first.
        this.state.slice130 = this.state.slice141 ^ this.state.slice130;
        // slice141 is reused as slice70 & ~slice48 after its value went into slice130.
        this.state.slice141 = this.state.slice70 & (this.state.slice48 ^ -1);
        this.state.slice216 = this.state.slice181 & this.state.slice141;
        // (slice181 & slice141) ^ slice141 reduces to slice141 & ~slice181. The later (slice181 &
        // ~slice141) ^ slice141 reduces to slice181 | slice141.
        this.state.slice216 = this.state.slice141 ^ this.state.slice216;
        this.state.slice199 = this.state.slice86 & (this.state.slice216 ^ -1);
        this.state.slice127 = this.state.slice195 | this.state.slice141;
        this.state.slice127 = this.state.slice94 ^ this.state.slice127;
        this.state.slice127 = this.state.slice86 & this.state.slice127;
        this.state.slice127 = this.state.slice216 ^ this.state.slice127;
        this.state.slice127 = this.state.slice78 | this.state.slice127;
        this.state.slice216 = this.state.slice181 & (this.state.slice141 ^ -1);
        this.state.slice94 = this.state.slice48 | this.state.slice141;
        this.state.slice224 = this.state.slice94 ^ this.state.slice181;
        this.state.slice149 = this.state.slice224 ^ this.state.slice149;
        this.state.slice149 = this.state.slice86 & this.state.slice149;
        this.state.slice216 = this.state.slice94 ^ this.state.slice216;
        this.state.slice216 = this.state.slice216 & (this.state.slice195 ^ -1);
        this.state.slice216 = this.state.slice104 ^ this.state.slice216;
        // slice94 is slice48 | (slice70 & ~slice48), which equals slice48 | slice70; with slice48
        // = 0b1100 and slice70 = 0b0110 that is 0b1110. It is XORed into slice123, which holds
        // slice181 & ~slice48 & ~slice195.
        this.state.slice123 = this.state.slice94 ^ this.state.slice123;
        this.state.slice94 = this.state.slice181 & (this.state.slice141 ^ -1);
        this.state.slice94 = this.state.slice141 ^ this.state.slice94;
        this.state.slice94 = this.state.slice94 & this.state.slice195;
        this.state.slice94 = this.state.slice206 ^ this.state.slice94;
        this.state.slice199 = this.state.slice94 ^ this.state.slice199;
        this.state.slice127 = this.state.slice199 ^ this.state.slice127;
        // slice61 is updated only here. Its earlier reads in the slice107 group used the incoming
        // value.
        this.state.slice61 = this.state.slice127 ^ this.state.slice61;
        // slice127 is reused last: slice64 ^ (slice122 | ((slice70 & ~slice132) ^ slice201)), with
        // slice201 still slice70 & ~slice205. Nothing is returned, so this value and every scratch
        // value written above stay in the shared state.
        this.state.slice127 = this.state.slice70 & (this.state.slice132 ^ -1);
        this.state.slice127 = this.state.slice201 ^ this.state.slice127;
        this.state.slice127 = this.state.slice122 | this.state.slice127;
        this.state.slice127 = this.state.slice64 ^ this.state.slice127;
    }
}
