/*
 * Part of the stand-in for the app's backend (see StubServer.java): the JSON endpoints under
 * /api/3/, written from spec/api.md. Every answer is 200 with {"Success","Errors","Data"}; 401
 * when a protected endpoint has no valid session cookie.
 */
package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import stubserver.StubServer.Asset;
import stubserver.StubServer.Designate;
import stubserver.StubServer.Group;
import stubserver.StubServer.Packet;
import stubserver.StubServer.User;

/**
 * Answers every /api/3/ endpoint from the in-memory state held by the StubServer: serve parses the
 * request and builds the envelope, call switches on the endpoint path, and the helpers below read
 * and change the users, collections (packets), designates, groups and assets kept in that server's
 * maps.
 */
final class Api {
    /**
     * Endpoints answered without a session; for any other endpoint, serve replies 401 before the
     * body is even parsed when no session user is found.
     */
    private static final Set<String> OPEN = Set.of("config", "user/signin", "user/external/signin", "user/signup",
            "user/forgotpassword", "lookup/countries", "lookup/regions", "lookup/cultures", "account/sms/activate",
            "account/sms/resend", "user/activate", "user/external/activate", "user/resetpassword");
    /**
     * In these lookup tables an entry's id is its index plus one, as lookup and name compute it,
     * so id 1 is the first entry and ids of 0 or below name nothing.
     */
    static final String[] COUNTRIES = {"Australia", "Canada", "China", "France", "Germany", "Hong Kong", "India",
            "Japan", "Mexico", "Poland", "Spain", "United Kingdom", "United States"};
    static final String[] REGIONS = {"Asia Pacific", "Europe", "Latin America", "North America"};
    static final String[] TAGS = {"Family", "Friends", "Finances", "Health", "Memories", "Travel", "Home", "Work"};
    static final String[] INACTIVITY = {"3 months", "6 months", "1 year", "2 years"};
    static final String[] LOGOUT = {"5 minutes", "15 minutes", "30 minutes", "1 hour", "2 hours"};
    /**
     * Runs parallel to LOGOUT, index for index; usersettings/get reads
     * LOGOUT_MINUTES[logoutPeriodId - 1], which is why periods only accepts ids 1 to
     * LOGOUT.length.
     */
    static final int[] LOGOUT_MINUTES = {5, 15, 30, 60, 120};
    static final String[] REMINDERS = {"Never", "Every month", "Every 3 months", "Every 6 months", "Every year"};
    /**
     * A 1-based reminder id, so 3 picks REMINDERS[2]; new collections start with it and
     * lookup/scheduledreminders flags it as Default.
     */
    static final int DEFAULT_REMINDER = 3;
    /**
     * Each row holds the culture name, the two-letter language, the native name and the two-letter
     * region; culture matches a header against columns 0 and 1 and falls back to the first row.
     */
    static final String[][] CULTURES = {{"en-US", "en", "English (United States)", "US"}, {"de-DE", "de", "Deutsch (Deutschland)", "DE"},
            {"fr-FR", "fr", "français (France)", "FR"}, {"pl-PL", "pl", "polski (Polska)", "PL"}, {"zh-CN", "zh", "中文(中国)", "CN"}};
    /**
     * The zone is needed because an Instant has no calendar fields of its own; dates go out as UTC
     * seconds without a suffix, and parseDate reads that same shape back as UTC.
     */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    /**
     * The shared server state; every map read or changed in this class belongs to it.
     */
    private final StubServer s;

    Api(StubServer s) { this.s = s; }

    /** A business error: answered as Success:false with one Error {Name, Message, ErrorCode}. */
    static final class ApiError extends RuntimeException {
        /**
         * name becomes Errors[0].Name and code becomes ErrorCode: err uses 104, notFound 101,
         * signIn 103 for pending accounts and accept 102.
         */
        final String name;
        final int code;
        ApiError(String name, int code, String message) { super(message); this.name = name; this.code = code; }
    }

    /**
     * The generic business error, always with ErrorCode 104.
     */
    static ApiError err(String name, String message) { return new ApiError(name, 104, message); }

    /**
     * Builds the message from the subject, so notFound("The asset") gives "The asset was not
     * found."
     */
    static ApiError notFound(String what) { return new ApiError("NotFoundException", 101, what + " was not found."); }

    /** One request: body, session user, headers, query; collects the session cookie to set. */
    private static final class Call {
        JsonNode b;
        User u;
        HttpExchange ex;
        String cookie;
    }

    /**
     * The order inside the lock matters: the session is resolved before the OPEN check, JSON
     * parsing sits inside the try so bad JSON becomes a Success:false answer, and releaseDue runs
     * before the endpoint so any collection whose date has passed is released before it is read or
     * changed.
     */
    void serve(HttpExchange ex, String ep) throws IOException {
        // The body is read completely before taking the lock; an empty or whitespace-only body is
        // treated below as an empty JSON object.
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Map<String, Object> env = new LinkedHashMap<>();
        Call c = new Call();
        c.ex = ex;
        // The whole lookup, dispatch and mutation runs while holding the server's monitor, so
        // requests that go through serve change the shared maps one at a time.
        synchronized (s) {
            c.u = s.sessionUser(ex);
            // Each authenticated request that sends Accept-Language overwrites the language stored
            // on the user.
            if (c.u != null && ex.getRequestHeaders().containsKey("Accept-Language")) c.u.language = ex.getRequestHeaders().getFirst("Accept-Language");
            if (c.u == null && !OPEN.contains(ep)) {
                // A length of -1 tells HttpExchange there is no response body.
                ex.sendResponseHeaders(401, -1);
                return;
            }
            try {
                // b may be any JSON node, not only an object; asset/addmultiple relies on
                // receiving a top-level array here.
                c.b = text.isEmpty() ? s.json.createObjectNode() : s.json.readTree(text);
                releaseDue();
                // call returns null for endpoints with nothing to report, and then the Data key is
                // left out of the envelope.
                Object data = call(ep, c);
                env.put("Success", true);
                env.put("Errors", List.of());
                if (data != null) env.put("Data", data);
            } catch (UnsupportedOperationException e) {
                // Unknown endpoints reach here through call's default branch and get a plain-text
                // 404 instead of a JSON envelope.
                StubServer.send(ex, 404, "text/plain", ("No endpoint api/3/" + ep).getBytes(StandardCharsets.UTF_8));
                return;
            } catch (JsonProcessingException e) {
                env = error(err("ValidationException", "The request is not valid JSON."));
            } catch (ApiError e) {
                env = error(e);
            }
        }
        // The cookie is added only after a successful login; Path=/ makes the client send it with
        // every later request.
        if (c.cookie != null) ex.getResponseHeaders().add("Set-Cookie", "session=" + c.cookie + "; Path=/");
        StubServer.send(ex, 200, "application/json; charset=utf-8", s.json.writeValueAsBytes(env));
    }

    /**
     * An error envelope carries Success false and one error, and has no Data key.
     */
    private static Map<String, Object> error(ApiError e) {
        return map("Success", false, "Errors", List.of(map("Name", e.name, "Message", e.getMessage(), "ErrorCode", e.code)));
    }

    /**
     * u is null only for OPEN endpoints because serve answers 401 otherwise, so the protected
     * branches use u without a null check.
     */
    private Object call(String ep, Call c) {
        JsonNode b = c.b;
        User u = c.u;
        switch (ep) {
            // ---- accounts ----
            case "config": return config(c.ex.getRequestHeaders().getFirst("User-Agent"));
            case "user/signin": return signIn(c);
            case "user/external/signin": {
                // The token must decode to an identity already linked to some user; that user then
                // gets a fresh session exactly as with a password sign-in.
                String id = fbIdentity(str(b, "facebookaccesstoken"));
                User x = byFacebook(id);
                if (x == null) throw err("LinkException", "This Facebook account is not linked to an account yet. Sign in or register to link it.");
                return login(c, x);
            }
            case "user/signout":
                // Only the session entry is removed; the client's cookie stays, and later
                // protected calls with it get 401 because sessionUser no longer resolves it.
                s.sessions.remove(s.sessionToken(c.ex));
                return null;
            case "user/signup": return signUp(b);
            case "user/update": return updateUser(u, b);
            case "user/linklogin": {
                String id = fbIdentity(str(b, "facebookaccesstoken"));
                // Linking is refused when the identity belongs to a different user; linking it
                // again to the same user succeeds and changes nothing.
                if (byFacebook(id) != null && byFacebook(id) != u) throw err("AlreadyLinkedException", "This Facebook account is already linked to another account.");
                u.facebookEmail = id;
                return null;
            }
            case "user/unlinklogin":
                // The sent password becomes the account password without checking any old one, and
                // then the linked identity is cleared.
                if (blank(str(b, "password"))) throw err("ValidationException", "A password is required.");
                u.password = str(b, "password");
                u.facebookEmail = null;
                return null;
            case "user/changepassword":
                // checkPassword lets users without a password through; a blank newPassword leaves
                // the password unchanged without an error.
                checkPassword(u, str(b, "oldPassword"));
                if (!blank(str(b, "newPassword"))) u.password = str(b, "newPassword");
                return null;
            case "user/changeemail": changeEmail(u, str(b, "newEmail")); return null;
            // A missing phone becomes the empty string; unlike updateUser the value is not
            // trimmed.
            case "user/changephone": u.phone = Objects.toString(str(b, "phone"), ""); return null;
            // A blank birthdate clears it; any other text is stored as sent, without parsing.
            case "user/changebirthdate": u.birthDate = blank(str(b, "birthdate")) ? null : str(b, "birthdate"); return null;
            case "user/deletedata": deleteData(u); return null;
            // CountryName is null when countryId is outside the COUNTRIES range, as with signUp's
            // default of -1; StorageUsedInBytes counts committed files only.
            case "user/details": return map("Id", u.id, "FirstName", u.firstName, "LastName", u.lastName, "Status", u.status,
                    "Email", u.email, "CountryName", name(COUNTRIES, u.countryId), "Phone", u.phone, "AllowContact", u.allowContact,
                    "BirthDate", u.birthDate, "StorageLimitInBytes", s.storageLimitInBytes, "StorageUsedInBytes", storageUsed(u),
                    "IsFacebookConnected", u.facebookEmail != null);
            case "user/sendcontact":
            case "user/sendmisuse":
                if (blank(str(b, "subject")) || blank(str(b, "content"))) throw err("ValidationException", "Subject and message are required.");
                // The mail kind comes from the endpoint suffix and the message goes to the support
                // address with the signed-in user's name and e-mail in front of the content.
                s.mail(ep.endsWith("contact") ? "contact" : "misuse", s.supportEmail, null, null, str(b, "subject"),
                        "From " + u.firstName + " " + u.lastName + " <" + u.email + ">:\n" + str(b, "content"));
                return null;
            case "user/forgotpassword": {
                // Invited accounts, created by invite and never activated, are answered as
                // unknown; each request issues a new reset token, so an older link no longer
                // matches in byToken.
                User x = s.byEmail(str(b, "email"));
                if (x == null || x.status.equals("Invited")) throw notFound("An account with this e-mail address");
                x.resetToken = s.token();
                s.mail("reset", x.email, s.base + "/user/resetpassword?token=" + x.resetToken, null, "Reset your password",
                        "Open this link to choose a new password: " + s.base + "/user/resetpassword?token=" + x.resetToken);
                return null;
            }
            case "user/resetpassword": {
                // The reset token is single-use: it is cleared after success, while a missing
                // newPassword leaves it intact so the same link can be tried again.
                User x = byToken(str(b, "token"), v -> v.resetToken);
                if (x == null) throw err("InvalidTokenException", "This password reset link is not valid or has already been used.");
                if (blank(str(b, "newPassword"))) throw err("ValidationException", "A new password is required.");
                x.password = str(b, "newPassword");
                x.resetToken = null;
                return "Your password has been changed.";
            }
            case "user/activate": {
                // This activation token comes from the query string, not from the JSON body.
                User x = byToken(StubServer.query(c.ex).get("token"), v -> v.activationToken);
                if (x == null) throw err("InvalidTokenException", "This activation link is not valid or has already been used.");
                activate(x);
                return "Your account has been activated. You can sign in now.";
            }
            case "account/sms/activate": {
                // byToken returns the first user holding the code; sendActivation only keeps a
                // code that resolves back to its own user, and the account must still be Pending.
                User x = byToken(str(b, "token"), v -> v.smsCode);
                if (x == null || !x.status.equals("Pending")) throw err("InvalidTokenException", "The activation code is not valid.");
                activate(x);
                return null;
            }
            case "account/sms/resend": {
                // Looks the registration up by its numeric id and resends with mail=false, so
                // sendActivation texts the code when SMS is possible and otherwise falls back to
                // mail.
                User x = s.users.get(num(b, "id", 0));
                if (x == null || !x.status.equals("Pending")) throw notFound("The registration");
                sendActivation(x, false);
                return null;
            }
            case "user/external/activate": {
                // For accounts created by invite: the external token, the mailed temporary
                // password and a new password must all be right; activate then clears every token,
                // so the link cannot be used twice.
                User x = byToken(str(b, "token"), v -> v.externalToken);
                if (x == null || !x.status.equals("Invited")) throw err("InvalidTokenException", "This activation link is not valid or has already been used.");
                if (!Objects.equals(x.temporaryPassword, str(b, "temporaryPassword"))) throw err("InvalidPasswordException", "The temporary password is not correct.");
                if (blank(str(b, "password"))) throw err("ValidationException", "A new password is required.");
                x.password = str(b, "password");
                activate(x);
                return "Your account has been activated. You can sign in now.";
            }
            // ---- settings and lookups ----
            case "usersettings/get": return map("InactivityPeriodId", u.inactivityPeriodId, "LogoutPeriodId", u.logoutPeriodId,
                    "LogoutPeriodValue", LOGOUT_MINUTES[u.logoutPeriodId - 1]);
            case "usersettings/update": periods(u, b); return null;
            case "usersettings/currentculture": {
                // Uses this request's Accept-Language header rather than the language stored on
                // the user.
                String[] cu = culture(c.ex.getRequestHeaders().getFirst("Accept-Language"));
                return map("Name", cu[0], "TwoLetterIsoLanguageCode", cu[1], "TwoLetterIsoRegionCode", cu[3]);
            }
            case "lookup/countries": return lookup(COUNTRIES);
            case "lookup/regions": return lookup(REGIONS);
            case "lookup/tags": return lookup(TAGS);
            case "lookup/inactivityperiods": return lookup(INACTIVITY);
            case "lookup/logoutperiods": return lookup(LOGOUT);
            case "lookup/scheduledreminders": {
                List<Object> l = new ArrayList<>();
                // Ids run 1 to 5 and Default is true only for id 3, the DEFAULT_REMINDER.
                for (int i = 0; i < REMINDERS.length; i++) l.add(map("Id", i + 1, "Name", REMINDERS[i], "Default", i + 1 == DEFAULT_REMINDER));
                return l;
            }
            case "lookup/cultures": return Stream.of(CULTURES).map(cu -> map("Name", cu[0], "TwoLetterIsoLanguageCode", cu[1],
                    "NativeName", cu[2], "TwoLetterIsoRegionCode", cu[3])).collect(Collectors.toList());
            // ---- collections ----
            case "packet/list": return s.packets.values().stream().filter(p -> p.owner == u && !p.template || receives(u, p))
                    .map(p -> packetJson(p, u, true)).collect(Collectors.toList());
            // Templates are listed for every signed-in user, each with full detail.
            case "packet/templates": return s.packets.values().stream().filter(p -> p.template).map(p -> packetJson(p, u, true)).collect(Collectors.toList());
            case "packet/add": {
                if (blank(str(b, "name"))) throw err("ValidationException", "A name is required.");
                // The new collection is stored with its default reminder before applyPacket fills
                // the fields from the body.
                Packet p = new Packet(s.id(), u, s.now());
                p.reminderPeriodId = DEFAULT_REMINDER;
                s.packets.put(p.id, p);
                applyPacket(u, p, b);
                return packetJson(p, u, true);
            }
            case "packet/update": {
                Packet p = ownPacket(u, b);
                // releaseDue sets readOnly when a collection is released, after which it can no
                // longer be updated here.
                if (p.readOnly) throw err("ReadOnlyException", "This collection has been released and can no longer be changed.");
                applyPacket(u, p, b);
                return packetJson(p, u, true);
            }
            case "packet/delete": {
                Packet p = s.packets.get(num(b, "id", 0));
                // The owner deletes the collection outright while its assets stay in s.assets; a
                // recipient only hides it for itself through hiddenFor, which receives checks;
                // templates match neither branch and give not found.
                if (p != null && p.owner == u && !p.template) s.packets.remove(p.id);
                else if (p != null && receives(u, p)) p.hiddenFor.add(u.id);
                else throw notFound("The collection");
                return null;
            }
            case "packet/copy":
            case "packet/copytemplate": {
                Packet p = s.packets.get(num(b, "id", 0));
                // copy accepts any visible collection, copytemplate only templates; && binds
                // tighter than ||, so the template check applies only to the copytemplate path.
                if (p == null || !visible(u, p) || ep.endsWith("template") && !p.template) throw notFound("The collection");
                return packetJson(copy(u, p), u, true);
            }
            case "packet/view":
            case "packet/viewshared": {
                // Both endpoints behave the same: visible covers own collections, templates and
                // received ones.
                Packet p = s.packets.get(num(b, "id", 0));
                if (p == null || !visible(u, p)) throw notFound("The collection");
                return packetJson(p, u, true);
            }
            // ---- designates ----
            case "recipient/list": return s.designates.values().stream().filter(d -> d.owner == u).map(this::designateJson).collect(Collectors.toList());
            case "recipient/view": return designateJson(ownDesignate(u, b));
            case "recipient/add": {
                // applyDesignate validates the fields before the designate is stored; invite runs
                // afterwards and mails the invitation.
                Designate d = new Designate(s.id(), u, s.now());
                applyDesignate(u, d, b);
                s.designates.put(d.id, d);
                invite(d);
                return designateJson(d);
            }
            case "recipient/update": {
                Designate d = ownDesignate(u, b);
                // The old e-mail and trust flag are kept so the changes can be compared after
                // applyDesignate.
                String email = d.email;
                boolean trusted = d.trusted;
                applyDesignate(u, d, b);
                // Withdrawing trust also forgets the earlier trust acceptance, so trusting again
                // later sends a fresh trust invitation.
                if (!d.trusted) d.trustAcceptedOn = null;
                // A changed e-mail, compared ignoring case, resets acceptance and re-invites with
                // a new accept token, which also sends the trust mail when trusted; otherwise a
                // newly trusted, not yet trust-accepted designate only gets the trust invitation.
                if (!d.email.equalsIgnoreCase(email)) {
                    d.acceptedBy = null;
                    d.acceptedOn = d.trustAcceptedOn = null;
                    invite(d);
                } else if (d.trusted && !trusted && d.trustAcceptedOn == null) inviteTrust(d);
                return designateJson(d);
            }
            case "recipient/delete": {
                Designate d = ownDesignate(u, b);
                // Counts only collections naming the designate directly; membership through a
                // group is not counted.
                long n = s.packets.values().stream().filter(p -> p.recipientIds.contains(d.id)).count();
                // Without forced the call fails and reports the count, for example n = 2 gives
                // "receives 2 collection(s)"; forced true deletes anyway.
                if (n > 0 && !bool(b, "forced", false))
                    throw err("DesignateInUseException", "This designate receives " + n + " collection(s). Delete anyway?");
                // The id is removed from every collection and group before the designate itself,
                // so no list keeps pointing at it.
                s.packets.values().forEach(p -> p.recipientIds.remove(d.id));
                s.groups.values().forEach(g -> g.recipientIds.remove(d.id));
                s.designates.remove(d.id);
                return null;
            }
            case "recipient/accept":
            // Both share accept; the suffix chooses between the accept token and the trust token.
            case "recipient/acceptTrust": return accept(u, str(b, "token"), ep.endsWith("Trust"));
            // ---- groups ----
            case "group/list": return s.groups.values().stream().filter(g -> g.owner == u).map(this::groupJson).collect(Collectors.toList());
            case "group/view": return groupJson(ownGroup(u, b));
            case "group/add": {
                if (blank(str(b, "name"))) throw err("ValidationException", "A name is required.");
                // The group is stored first, then named and filled by applyGroup.
                Group g = new Group(s.id(), u);
                s.groups.put(g.id, g);
                applyGroup(u, g, b);
                return groupJson(g);
            }
            case "group/update": {
                Group x = ownGroup(u, b);
                applyGroup(u, x, b);
                return groupJson(x);
            }
            case "group/delete": {
                Group x = ownGroup(u, b);
                // The group id is taken out of every collection before the group goes; its
                // designates are kept.
                s.packets.values().forEach(p -> p.groupIds.remove(x.id));
                s.groups.remove(x.id);
                return null;
            }
            // ---- assets ----
            case "asset/add": return assetJson(newAsset(u, b));
            case "asset/addmultiple": {
                // Here the whole body must be a JSON array, and each element is handled exactly
                // like an asset/add body.
                if (!b.isArray()) throw err("ValidationException", "A list of assets is expected.");
                List<Object> l = new ArrayList<>();
                for (JsonNode o : b) l.add(assetJson(newAsset(u, o)));
                return l;
            }
            case "asset/restartupload": {
                Asset a = ownAsset(u, num(b, "id", 0));
                // When the blob is already committed the asset is still marked Active through
                // complete, and the client is told the upload was already done.
                if (a.file.committed) {
                    complete(a);
                    throw err("InvalidFileStatusException", "The file has already been uploaded.");
                }
                return assetJson(a);
            }
            case "asset/replacefile": {
                Asset a = ownAsset(u, num(b, "id", 0));
                // An optional type change is validated by type; the asset gets a new blob file and
                // goes back to New until asset/addcomplete.
                if (str(b, "type") != null) a.type = type(str(b, "type"));
                a.file = s.blobs.newFile(str(b, "fileName"));
                a.status = "New";
                a.updatedOn = s.now();
                return assetJson(a);
            }
            case "asset/addcomplete": {
                Asset a = ownAsset(u, num(b, "id", 0));
                // Completion requires the blob store to report the file as committed.
                if (!a.file.committed) throw err("UploadIncompleteException", "The file has not been uploaded completely.");
                complete(a);
                return assetJson(a);
            }
            case "asset/update": {
                Asset a = ownAsset(u, num(b, "id", 0));
                if (str(b, "name") != null) a.name = str(b, "name");
                if (str(b, "description") != null) a.description = str(b, "description");
                // When packetIDs is present the asset is put into the listed open collections and
                // taken out of the user's other open ones; released collections are left as they
                // are.
                List<Long> ids = ids(b, "packetIDs");
                if (ids != null) member(openPackets(u), ids, p -> p.id, p -> p.assetIds, a.id);
                a.updatedOn = s.now();
                return assetJson(a);
            }
            case "asset/view": {
                Asset a = s.assets.get(num(b, "id", 0));
                // Viewing is allowed to the owner or when the asset sits in any collection visible
                // to the user, such as a received one or a template.
                if (a == null || a.owner != u && s.packets.values().stream().noneMatch(p -> p.assetIds.contains(a.id) && visible(u, p)))
                    throw notFound("The asset");
                return assetJson(a);
            }
            case "asset/delete": {
                Asset a = ownAsset(u, num(b, "id", 0));
                // Without forced, an asset held by any collection cannot be deleted; forced
                // removes it from all collections and resets designate photos that used it to 0,
                // meaning no photo.
                if (!bool(b, "forced", false) && s.packets.values().stream().anyMatch(p -> p.assetIds.contains(a.id)))
                    throw err("AssetInUseException", "The asset belongs to a collection.");
                s.packets.values().forEach(p -> p.assetIds.remove(a.id));
                s.designates.values().stream().filter(d -> d.photoAssetId == a.id).forEach(d -> d.photoAssetId = 0);
                s.assets.remove(a.id);
                return null;
            }
            case "asset/removefrompacket": {
                Asset a = ownAsset(u, num(b, "id", 0));
                // Both the asset and the collection must belong to the user; the asset id is
                // simply removed from that collection's list.
                ownPacket(u, num(b, "packetId", 0)).assetIds.remove(a.id);
                return null;
            }
            case "asset/updatepacketasset": {
                // assetId is preferred, with id as the fallback key.
                Asset a = ownAsset(u, num(b, "assetId", num(b, "id", 0)));
                Packet p = ownPacket(u, num(b, "packetId", 0));
                if (str(b, "name") != null) a.name = str(b, "name");
                if (str(b, "description") != null) a.description = str(b, "description");
                // The asset is removed and then inserted at the ordinal, clamped to 0..size.
                // Example: [7, 8, 9] moving 9 with ordinal 0 gives [7, 8] and then [9, 7, 8];
                // ordinal 10 or no ordinal puts it last. An asset not yet in the collection is
                // simply added.
                p.assetIds.remove(a.id);
                p.assetIds.add((int) Math.max(0, Math.min(p.assetIds.size(), num(b, "ordinal", p.assetIds.size()))), a.id);
                return assetJson(a);
            }
            // serve turns this exception into a plain-text 404.
            default: throw new UnsupportedOperationException(ep);
        }
    }

    // ---- accounts ----

    private Map<String, Object> config(String userAgent) {
        // v stays null when the marker is missing, and then MustUpgrade and ShouldUpgrade are both
        // false.
        String v = null;
        // 11 is the marker's length, so the version starts just after its slash and ends at the
        // first whitespace; a marker followed by "2.3.1 Android" gives "2.3.1".
        if (userAgent != null && userAgent.contains("MLInfinity/")) v = userAgent.substring(userAgent.indexOf("MLInfinity/") + 11).split("\\s")[0];
        return map("FacebookSettings", map("AppId", s.facebookAppId, "PostMessage", s.facebookPostMessage),
                "CountryEnabled", s.countryEnabled, "EnhancedRegistrationFlow", s.enhancedRegistrationFlow, "SmsEnabled", s.smsEnabled,
                "SmsResendTimeoutInSeconds", s.smsResendTimeoutInSeconds, "PhoneNumberLength", s.phoneNumberLength,
                "PhoneNumberValidator", s.phoneNumberValidator, "PhoneNumberValidatorErrorMessage", s.phoneNumberValidatorErrorMessage,
                "SmsValidator", s.smsValidator, "SmsValidatorErrorMessage", s.smsValidatorErrorMessage,
                "EmailValidator", s.emailValidator, "EmailValidatorErrorMessage", s.emailValidatorErrorMessage,
                "PasswordStrength", s.passwordStrength, "PasswordStrengthErrorMessage", s.passwordStrengthErrorMessage,
                "MustUpgrade", v != null && compareVersions(v, s.lowestSupportedVersion) < 0,
                "ShouldUpgrade", v != null && compareVersions(v, s.latestVersion) < 0,
                "MarketingConsentRequired", s.marketingConsentRequired);
    }

    /**
     * Compares dotted versions segment by segment as numbers, a missing segment counting as 0:
     * "2.3" equals "2.3.0" and "2.10" is after "2.9"; the result has the sign of the first
     * difference.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(leadingNumber(i < x.length ? x[i] : ""), leadingNumber(i < y.length ? y[i] : ""));
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * Keeps at most the first 18 leading digits, which always fit in a long; "3beta" gives 3 and
     * "rc1" or an empty segment gives 0.
     */
    private static long leadingNumber(String s) {
        String d = s.trim().replaceFirst("^(\\d{0,18}).*$", "$1");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    /**
     * Invited accounts are stopped before the password check; a blank stored password never
     * matches, and Pending accounts with the right password get code 103 with "PendingActivation:"
     * plus the id, and ":" plus the phone when there is one.
     */
    private Object signIn(Call c) {
        User u = s.byEmail(str(c.b, "email"));
        if (u != null && u.status.equals("Invited"))
            throw err("NotActivatedException", "Please activate your account with the link in your invitation e-mail first.");
        if (u == null || blank(u.password) || !u.password.equals(str(c.b, "password")))
            throw err("InvalidCredentialsException", "The e-mail address or password is not correct.");
        if (u.status.equals("Pending"))
            throw new ApiError("NotActivatedException", 103, "PendingActivation:" + u.id + (u.phone.isEmpty() ? "" : ":" + u.phone));
        return login(c, u);
    }

    /**
     * Each sign-in creates a new random session token and leaves the user's older sessions in
     * place; the Id is returned as a string.
     */
    private Object login(Call c, User u) {
        c.cookie = s.token();
        s.sessions.put(c.cookie, u.id);
        return map("Id", Long.toString(u.id), "FirstName", u.firstName, "LastName", u.lastName);
    }

    /** The Facebook stand-in's token is "fb-" + URL-safe Base64 of the profile's e-mail. */
    private static String fbIdentity(String token) {
        try {
            String id = new String(Base64.getUrlDecoder().decode(token.substring(3)), StandardCharsets.UTF_8).trim().toLowerCase();
            if (token.startsWith("fb-") && !id.isEmpty()) return id;
        } catch (RuntimeException ignored) {
        }
        throw err("InvalidTokenException", "The Facebook access token is not valid.");
    }

    /**
     * Matches ignoring case; equalsIgnoreCase(null) is false, so users without a linked identity
     * never match.
     */
    private User byFacebook(String id) {
        return s.users.values().stream().filter(x -> id.equalsIgnoreCase(x.facebookEmail)).findFirst().orElse(null);
    }

    /**
     * Finds the first user whose chosen field equals the token; a blank token gives null, so
     * cleared (null) fields can never be matched.
     */
    private User byToken(String token, Function<User, String> field) {
        return blank(token) ? null : s.users.values().stream().filter(x -> token.equals(field.apply(x))).findFirst().orElse(null);
    }

    /**
     * Handles a new registration, a resubmitted Pending registration (id given) and taking over an
     * existing non-Active account with the same e-mail. Example: an Invited user signing up
     * without id has other set and u null, so u becomes that account and its external token and
     * temporary password are cleared.
     */
    private Object signUp(JsonNode b) {
        long id = num(b, "id", 0);
        String email = str(b, "email");
        if (blank(email)) throw err("ValidationException", "An e-mail address is required.");
        User u = null, other = s.byEmail(email);
        if (id != 0) {
            u = s.users.get(id);
            if (u == null || !u.status.equals("Pending")) throw notFound("The registration");
        }
        if (other != null && other != u) {
            // Duplicate when the e-mail's owner is already Active, or when an id was given and the
            // e-mail belongs to a different account.
            if (other.status.equals("Active") || u != null) throw err("DuplicateEmailException", "An account with this e-mail address already exists.");
            u = other;
        }
        String fb = str(b, "facebookaccesstoken") == null ? null : fbIdentity(str(b, "facebookaccesstoken"));
        // An external identity already linked to another account cannot be used for this
        // registration.
        if (fb != null && byFacebook(fb) != null && byFacebook(fb) != u) throw err("AlreadyLinkedException", "This Facebook account is already linked to another account.");
        // A new account is created only after all the checks above have passed.
        if (u == null) u = s.newUser(email, "Pending");
        u.email = email.trim();
        // Every profile field is overwritten; missing values fall back to defaults, and countryId
        // -1 names no country.
        u.password = Objects.toString(str(b, "password"), "");
        u.firstName = Objects.toString(str(b, "firstName"), "");
        u.lastName = Objects.toString(str(b, "lastName"), "");
        u.phone = Objects.toString(str(b, "phone"), "").trim();
        u.countryId = num(b, "countryId", -1);
        u.allowContact = bool(b, "allowContact", false);
        u.birthDate = str(b, "birthDate");
        u.externalToken = u.temporaryPassword = null;
        // With an external token the account is linked and becomes Active at once, without
        // activation mail; otherwise it stays Pending and gets the activation mail and, where
        // possible, the SMS.
        if (fb != null) {
            u.facebookEmail = fb;
            activate(u);
        } else {
            u.status = "Pending";
            sendActivation(u, true);
        }
        // Here the Id is returned as a number, unlike login, which returns it as a string.
        return map("Id", u.id);
    }

    /** Mails the activation link (with the code) and texts the code when there is a phone. */
    private void sendActivation(User u, boolean mail) {
        // The activation token is kept across resends so an earlier mailed link still works, while
        // the SMS code is drawn anew each time.
        if (u.activationToken == null) u.activationToken = s.token();
        // Draws 6-digit codes until byToken resolves the new code to u itself, so
        // account/sms/activate with this code finds this user.
        do u.smsCode = s.digits(6); while (byToken(u.smsCode, v -> v.smsCode) != u);
        boolean sms = s.smsEnabled && !u.phone.isEmpty();
        // Sign-up (mail true) always mails; a resend mails only when no SMS can be sent, for
        // example when SMS is disabled or the phone is empty.
        if (mail || !sms) {
            String link = s.base + "/user/activate?token=" + u.activationToken;
            s.mail("activation", u.email, link, u.smsCode, "Activate your account",
                    "Welcome " + u.firstName + "! Open " + link + " or enter the code " + u.smsCode + " to activate your account.");
        }
        // The SMS goes through the same mail hook, with kind "sms" and the phone number as the
        // address.
        if (sms) s.mail("sms", u.phone, null, u.smsCode, null, "Your activation code is " + u.smsCode);
    }

    /**
     * Becoming Active clears every single-use credential, so none of the activation links or codes
     * work again.
     */
    private static void activate(User u) {
        u.status = "Active";
        u.activationToken = u.smsCode = u.externalToken = u.temporaryPassword = null;
    }

    private static void checkPassword(User u, String old) {
        // Passes when the user has no password set; otherwise the old password must match exactly.
        if (!blank(u.password) && !u.password.equals(old)) throw err("InvalidPasswordException", "The current password is not correct.");
    }

    private void changeEmail(User u, String email) {
        // A blank e-mail or the current one, ignoring case, changes nothing and raises no error.
        if (blank(email) || email.trim().equalsIgnoreCase(u.email)) return;
        if (s.byEmail(email) != null) throw err("DuplicateEmailException", "An account with this e-mail address already exists.");
        u.email = email.trim();
    }

    private Object updateUser(User u, JsonNode b) {
        // The old password is checked first and the e-mail change runs before the new password is
        // stored, so a failing check leaves the password untouched; absent fields keep their
        // values and a present but blank birthDate clears it.
        if (!blank(str(b, "newPassword"))) checkPassword(u, str(b, "oldPassword"));
        changeEmail(u, str(b, "email"));
        if (!blank(str(b, "newPassword"))) u.password = str(b, "newPassword");
        if (str(b, "firstName") != null) u.firstName = str(b, "firstName");
        if (str(b, "lastName") != null) u.lastName = str(b, "lastName");
        if (str(b, "phone") != null) u.phone = str(b, "phone").trim();
        if (b.has("birthDate")) u.birthDate = blank(str(b, "birthDate")) ? null : str(b, "birthDate");
        u.allowContact = bool(b, "allowContact", u.allowContact);
        u.countryId = num(b, "countryId", u.countryId);
        periods(u, b);
        return null;
    }

    /**
     * Absent keys default to the current ids, and ids outside the table ranges are silently
     * ignored rather than reported.
     */
    private static void periods(User u, JsonNode b) {
        long i = num(b, "inactivityPeriodId", u.inactivityPeriodId), l = num(b, "logoutPeriodId", u.logoutPeriodId);
        if (i >= 1 && i <= INACTIVITY.length) u.inactivityPeriodId = (int) i;
        if (l >= 1 && l <= LOGOUT.length) u.logoutPeriodId = (int) l;
    }

    /**
     * Removes the user's collections, assets, designates and groups; the account and its sessions
     * remain.
     */
    private void deleteData(User u) {
        s.packets.values().removeIf(p -> p.owner == u);
        s.assets.values().removeIf(a -> a.owner == u);
        s.designates.values().removeIf(d -> d.owner == u);
        s.groups.values().removeIf(g -> g.owner == u);
    }

    /**
     * distinct makes assets sharing one file object, as copies made by copy do, count only once;
     * uncommitted files count nothing.
     */
    long storageUsed(User u) {
        return s.assets.values().stream().filter(a -> a.owner == u && a.file.committed).map(a -> a.file).distinct().mapToLong(f -> f.size).sum();
    }

    private static String[] culture(String acceptLanguage) {
        // Only the first comma-separated entry is tried: "de-DE,de;q=0.9" gives "de-DE" and the
        // Deutsch row, while an unknown or missing header gives the first row.
        String l = acceptLanguage == null ? "" : acceptLanguage.split(",")[0].trim();
        for (String[] cu : CULTURES) if (cu[0].equalsIgnoreCase(l) || cu[1].equalsIgnoreCase(l)) return cu;
        return CULTURES[0];
    }

    // ---- collections ----

    private void applyPacket(User u, Packet p, JsonNode b) {
        // Name and description change only when sent, while sendOn is always replaced, so an
        // update without sendOn clears the release date.
        if (str(b, "name") != null) p.name = str(b, "name");
        if (str(b, "description") != null) p.description = str(b, "description");
        p.sendIfInactive = bool(b, "sendIfInactive", p.sendIfInactive);
        p.sendOn = parseDate(str(b, "sendOn"));
        p.reminderPeriodId = (int) num(b, "reminderPeriodId", p.reminderPeriodId);
        List<Long> ids;
        // Id lists replace the old ones, keeping only the user's own items without duplicates and
        // dropping unknown ids silently.
        if ((ids = ids(b, "assetIds")) != null) p.assetIds = ids.stream().filter(i -> own(s.assets.get(i), u)).distinct().collect(Collectors.toList());
        if ((ids = ids(b, "recipientIds")) != null) p.recipientIds = ids.stream().filter(i -> own(s.designates.get(i), u)).distinct().collect(Collectors.toList());
        if ((ids = ids(b, "groupIDs")) != null) p.groupIds = ids.stream().filter(i -> own(s.groups.get(i), u)).distinct().collect(Collectors.toList());
        // Tag ids outside 1..TAGS.length are dropped, which keeps the TAGS[t - 1] lookup in
        // packetJson in range.
        if ((ids = ids(b, "tagIds")) != null) p.tagIds = ids.stream().filter(i -> i >= 1 && i <= TAGS.length).distinct().collect(Collectors.toList());
        // The cover is stored as given; cover falls back to another photo when it is not an image
        // of this collection.
        if (num(b, "coverAssetId", 0) > 0) p.coverAssetId = num(b, "coverAssetId", 0);
        p.updatedOn = s.now();
        // Running the release here means a send date now or in the past releases the collection
        // within the same request.
        releaseDue();
    }

    /** Releases every collection whose date has come and mails each of its designates the link. */
    private void releaseDue() {
        Instant now = s.now();
        for (Packet p : s.packets.values()) {
            if (p.sent || p.template || p.sendOn == null || p.sendOn.isAfter(now)) continue;
            p.sent = p.readOnly = true;
            p.sentOn = p.updatedOn = now;
            String link = s.base + "/packet/receive?id=" + p.id;
            for (Designate d : recipients(p))
                s.mail("sharedCollection", d.email, link, null, p.owner.firstName + " " + p.owner.lastName + " shared \"" + p.name + "\" with you",
                        "Open " + link + " to see the collection \"" + p.name + "\".");
        }
    }

    /** The designates of a collection, directly and through its groups. */
    private List<Designate> recipients(Packet p) {
        // Direct designates come first, then group members; the LinkedHashSet keeps that order and
        // drops duplicates, so direct [5] plus a group of [5, 6] gives [5, 6]. Unknown groups and
        // designates are skipped.
        Set<Long> ids = new LinkedHashSet<>(p.recipientIds);
        for (long g : p.groupIds) if (s.groups.containsKey(g)) ids.addAll(s.groups.get(g).recipientIds);
        return ids.stream().map(s.designates::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** A released collection reaches u when u accepted one of its designates, or one not yet
     *  accepted by anybody carries u's e-mail. */
    private boolean receives(User u, Packet p) {
        // Own collections and those the user hid are excluded, and an e-mail only counts for a
        // designate that nobody has accepted yet.
        return p.sent && !p.template && p.owner != u && !p.hiddenFor.contains(u.id) && recipients(p).stream()
                .anyMatch(d -> d.acceptedBy == u || d.acceptedBy == null && d.email != null && d.email.equalsIgnoreCase(u.email));
    }

    /**
     * A user sees their own collections, every template and released collections they receive.
     */
    private boolean visible(User u, Packet p) { return p.owner == u || p.template || receives(u, p); }

    private Packet copy(User u, Packet src) {
        Packet p = new Packet(s.id(), u, s.now());
        // Templates keep their name and other copies get " (copy)"; release state, dates,
        // recipients and groups are not copied, so the copy starts unsent and open.
        p.name = src.template ? src.name : src.name + " (copy)";
        p.description = src.description;
        p.reminderPeriodId = src.reminderPeriodId;
        p.tagIds = new ArrayList<>(src.tagIds);
        // The cover is found on the source before its assets are mapped, so it can be carried over
        // to the matching asset of the copy.
        Asset cover = cover(src);
        for (long id : src.assetIds) {
            Asset a = s.assets.get(id);
            if (a == null) continue;
            // Someone else's asset is duplicated as a new record owned by the copier that shares
            // the same file object; the user's own assets are reused as they are.
            if (a.owner != u) {
                Asset c = new Asset(s.id(), u, a.type, s.now());
                c.name = a.name;
                c.description = a.description;
                c.status = a.status;
                c.file = a.file;
                s.assets.put(c.id, c);
                if (a == cover) p.coverAssetId = c.id;
                a = c;
            } else if (a == cover) p.coverAssetId = a.id;
            p.assetIds.add(a.id);
        }
        s.packets.put(p.id, p);
        return p;
    }

    /** The chosen cover if it is still a photo of the collection, else its first (ready) photo. */
    private Asset cover(Packet p) {
        // Candidates are the collection's image assets that still exist, in collection order.
        List<Asset> photos = p.assetIds.stream().map(s.assets::get).filter(a -> a != null && a.type.equals("Image")).collect(Collectors.toList());
        // The chosen cover wins when it is among them, else the first Active image, else the first
        // image, else null. Example: video, image New, image Active with no cover set gives the
        // Active image.
        return photos.stream().filter(a -> a.id == p.coverAssetId).findFirst()
                .orElse(photos.stream().filter(a -> a.status.equals("Active")).findFirst().orElse(photos.isEmpty() ? null : photos.get(0)));
    }

    private Map<String, Object> packetJson(Packet p, User viewer, boolean full) {
        // The view depends on the viewer: non-owners always see ReadOnly true and get no groups or
        // recipients.
        boolean own = p.owner == viewer;
        Asset cover = cover(p);
        Map<String, Object> m = map("Id", p.id, "Name", p.name, "Description", p.description,
                "CoverAssetId", cover == null ? 0 : cover.id, "CoverAssetFileId", cover == null ? 0 : cover.file.id,
                "CoverAssetStatus", cover == null ? null : cover.status, "ReadOnly", p.readOnly || !own, "Template", p.template,
                "UserOwned", own, "Sent", p.sent, "SentOn", date(p.sentOn), "SendOn", date(p.sendOn), "UpdatedOn", date(p.updatedOn),
                "ReminderPeriodId", p.reminderPeriodId, "SendIfInactive", p.sendIfInactive,
                "Tags", p.tagIds.stream().map(t -> map("Id", t, "Name", TAGS[(int) (t - 1)])).collect(Collectors.toList()),
                "Groups", own ? p.groupIds.stream().map(s.groups::get).filter(Objects::nonNull).map(g -> map("Id", g.id, "Name", g.name))
                        .collect(Collectors.toList()) : List.of(),
                "ImageVariants", cover == null ? Map.of() : s.blobs.variants(cover));
        // full is false for the collections nested inside asset and designate JSON, which stops
        // assetJson and packetJson from calling each other without end.
        if (full) {
            m.put("Assets", p.assetIds.stream().map(s.assets::get).filter(Objects::nonNull).map(this::assetJson).collect(Collectors.toList()));
            m.put("Recipients", own ? p.recipientIds.stream().map(s.designates::get).filter(Objects::nonNull).map(this::designateJson)
                    .collect(Collectors.toList()) : List.of());
        }
        return m;
    }

    private Packet ownPacket(User u, JsonNode b) { return ownPacket(u, num(b, "id", 0)); }

    private Packet ownPacket(User u, long id) {
        Packet p = s.packets.get(id);
        // Templates are excluded, so they cannot be changed through the owner endpoints.
        if (p == null || p.owner != u || p.template) throw notFound("The collection");
        return p;
    }

    /** The user's collections that can still change (not released). */
    private List<Packet> openPackets(User u) {
        // Used for membership changes, so assets, designates and groups are never added to or
        // taken out of released collections or templates.
        return s.packets.values().stream().filter(p -> p.owner == u && !p.template && !p.readOnly).collect(Collectors.toList());
    }

    // ---- designates and groups ----

    private void applyDesignate(User u, Designate d, JsonNode b) {
        // Fields change only when sent; the e-mail must still be present afterwards and must
        // differ, ignoring case, from the user's own.
        if (str(b, "firstName") != null) d.firstName = str(b, "firstName");
        if (str(b, "lastName") != null) d.lastName = str(b, "lastName");
        if (str(b, "description") != null) d.description = str(b, "description");
        if (str(b, "email") != null) d.email = str(b, "email").trim();
        if (blank(d.email)) throw err("ValidationException", "An e-mail address is required.");
        if (d.email.equalsIgnoreCase(u.email)) throw err("ValidationException", "You cannot name yourself as a designate.");
        d.trusted = bool(b, "trusted", d.trusted);
        // A present photoAssetId of 0 clears the photo; any other value must be one of the user's
        // assets or ownAsset throws not found.
        if (b.has("photoAssetId")) {
            long photo = num(b, "photoAssetId", 0);
            if (photo != 0) ownAsset(u, photo);
            d.photoAssetId = photo;
        }
        List<Long> ids;
        // packetIDs works over the user's open collections and groupIDs over the user's groups:
        // listed ones gain the designate and the rest lose it.
        if ((ids = ids(b, "packetIDs")) != null) member(openPackets(u), ids, p -> p.id, p -> p.recipientIds, d.id);
        if ((ids = ids(b, "groupIDs")) != null)
            member(s.groups.values().stream().filter(g -> g.owner == u).collect(Collectors.toList()), ids, g -> g.id, g -> g.recipientIds, d.id);
        d.updatedOn = s.now();
    }

    /** Mails the invitation (accept link); a person without an account also gets one, activated
     *  through the external link with the mailed temporary password. */
    private void invite(Designate d) {
        // Every call issues a new accept token, so an earlier invitation link stops matching in
        // accept.
        d.acceptToken = s.token();
        String who = d.owner.firstName + " " + d.owner.lastName, link = s.base + "/recipient/accept?token=" + d.acceptToken;
        s.mail("invitation", d.email, link, null, who + " named you a designate", "Open " + link + " to accept.");
        // When no account has this e-mail an Invited account is created, which can only be
        // activated with the external token and the mailed temporary password.
        if (s.byEmail(d.email) == null) {
            User x = s.newUser(d.email, "Invited");
            x.firstName = Objects.toString(d.firstName, "");
            x.lastName = Objects.toString(d.lastName, "");
            x.externalToken = s.token();
            // The temporary password is the first 10 characters of a fresh token with every '-'
            // and '_' replaced by 'x'.
            x.temporaryPassword = s.token().substring(0, 10).replaceAll("[-_]", "x");
            String ext = s.base + "/user/external/activate?token=" + x.externalToken;
            s.mail("externalActivation", d.email, ext, x.temporaryPassword, "Your account",
                    who + " opened an account for you. Open " + ext + " and use the temporary password " + x.temporaryPassword + ".");
        }
        if (d.trusted) inviteTrust(d);
    }

    private void inviteTrust(Designate d) {
        d.trustToken = s.token();
        String link = s.base + "/recipient/acceptTrust?token=" + d.trustToken;
        s.mail("trustInvitation", d.email, link, null, d.owner.firstName + " " + d.owner.lastName + " named you a trusted designate",
                "Open " + link + " to accept.");
    }

    /** Accepting links the designate to the signed-in user. 102: signed in as the inviter. */
    private String accept(User u, String token, boolean trust) {
        // The token is matched against the trust token or the accept token, as trust selects; a
        // blank token finds nothing.
        Designate d = blank(token) ? null : s.designates.values().stream()
                .filter(x -> token.equals(trust ? x.trustToken : x.acceptToken)).findFirst().orElse(null);
        if (d == null) throw notFound("The invitation");
        if (d.owner == u) throw new ApiError("WrongUserException", 102, "This invitation is for someone else. Please sign in as the invited person.");
        // Once accepted, only the same user may accept again, which then raises no error; trust
        // acceptance also records the plain acceptance when none exists.
        if (d.acceptedBy != null && d.acceptedBy != u) throw err("AlreadyAcceptedException", "This invitation has already been accepted.");
        if (d.acceptedBy == null) {
            d.acceptedBy = u;
            d.acceptedOn = s.now();
        }
        // The first trust acceptance time is kept on repeated accepts.
        if (trust && d.trustAcceptedOn == null) d.trustAcceptedOn = s.now();
        d.updatedOn = s.now();
        return "You are now " + (trust ? "a trusted" : "a") + " designate of " + d.owner.firstName + " " + d.owner.lastName + ".";
    }

    private Map<String, Object> designateJson(Designate d) {
        // A photoAssetId of 0 or a deleted asset gives 0 ids, a null status and empty variants.
        Asset photo = s.assets.get(d.photoAssetId);
        User a = d.acceptedBy;
        return map("Id", d.id, "FirstName", d.firstName, "LastName", d.lastName, "Email", d.email, "Description", d.description,
                "Trusted", d.trusted, "AcceptedBy", a == null ? null : map("CountryName", name(COUNTRIES, a.countryId), "Email", a.email,
                        "FirstName", a.firstName, "LastName", a.lastName),
                "AcceptedOn", date(d.acceptedOn), "TrustAcceptedOn", date(d.trustAcceptedOn), "CreatedOn", date(d.createdOn),
                "UpdatedOn", date(d.updatedOn), "PhotoAssetId", photo == null ? 0 : photo.id, "PhotoAssetFileId", photo == null ? 0 : photo.file.id,
                "PhotoAssetStatus", photo == null ? null : photo.status, "ImageVariants", photo == null ? Map.of() : s.blobs.variants(photo),
                "Packets", s.packets.values().stream().filter(p -> p.owner == d.owner && p.recipientIds.contains(d.id))
                        .map(p -> packetJson(p, d.owner, false)).collect(Collectors.toList()),
                "Groups", s.groups.values().stream().filter(g -> g.owner == d.owner && g.recipientIds.contains(d.id))
                        .map(g -> map("Id", g.id, "Name", g.name)).collect(Collectors.toList()));
    }

    private Designate ownDesignate(User u, JsonNode b) {
        Designate d = s.designates.get(num(b, "id", 0));
        // own is false for null, so an unknown id gives not found just like a foreign designate.
        if (!own(d, u)) throw notFound("The designate");
        return d;
    }

    private void applyGroup(User u, Group g, JsonNode b) {
        if (str(b, "name") != null) g.name = str(b, "name");
        List<Long> ids = ids(b, "recipientIds");
        if (ids != null) g.recipientIds = ids.stream().filter(i -> own(s.designates.get(i), u)).distinct().collect(Collectors.toList());
        // The key packetIds is used when present and collections otherwise; membership changes
        // only touch the user's open collections.
        if ((ids = ids(b, b.has("packetIds") ? "packetIds" : "collections")) != null) member(openPackets(u), ids, p -> p.id, p -> p.groupIds, g.id);
    }

    private Map<String, Object> groupJson(Group g) {
        // Recipients is the stored id list, while Packets is found by scanning the owner's
        // collections for this group id.
        return map("Id", g.id, "Name", g.name, "Packets", s.packets.values().stream().filter(p -> p.owner == g.owner && p.groupIds.contains(g.id))
                .map(p -> p.id).collect(Collectors.toList()), "Recipients", g.recipientIds);
    }

    private Group ownGroup(User u, JsonNode b) {
        Group g = s.groups.get(num(b, "id", 0));
        if (!own(g, u)) throw notFound("The group");
        return g;
    }

    // ---- assets ----

    private Asset newAsset(User u, JsonNode o) {
        // The type is validated before the quota check; the quota compares committed bytes plus
        // the declared size with the limit: limit 100, used 60 and size 50 gives 110 and
        // OutOfSpaceException, size 40 gives exactly 100 and passes.
        String type = type(str(o, "type"));
        if (storageUsed(u) + num(o, "fileSizeInBytes", 0) > s.storageLimitInBytes) throw err("OutOfSpaceException", "There is not enough storage left.");
        Asset a = new Asset(s.id(), u, type, s.now());
        a.name = Objects.toString(str(o, "name"), "");
        a.description = Objects.toString(str(o, "description"), "");
        a.file = s.blobs.newFile(str(o, "fileName"));
        s.assets.put(a.id, a);
        List<Long> ids = ids(o, "packetIDs");
        if (ids != null) member(openPackets(u), ids, p -> p.id, p -> p.assetIds, a.id);
        return a;
    }

    private static String type(String t) {
        // Only these four type names are accepted, with exact case; null or anything else is a
        // validation error.
        if (t == null || !List.of("Image", "Video", "Document", "Audio").contains(t)) throw err("ValidationException", "Unknown asset type " + t + ".");
        return t;
    }

    private void complete(Asset a) {
        a.status = "Active";
        a.updatedOn = s.now();
        // Every collection holding the asset gets the same UpdatedOn time.
        s.packets.values().stream().filter(p -> p.assetIds.contains(a.id)).forEach(p -> p.updatedOn = a.updatedOn);
    }

    private Asset ownAsset(User u, long id) {
        Asset a = s.assets.get(id);
        if (!own(a, u)) throw notFound("The asset");
        return a;
    }

    private Map<String, Object> assetJson(Asset a) {
        return map("Id", a.id, "Name", a.name, "Description", a.description, "Status", a.status, "Type", a.type, "FileId", a.file.id,
                "UpdatedOn", date(a.updatedOn), "Uri", s.blobs.uri(a.file), "ImageVariants", s.blobs.variants(a),
                "Packets", s.packets.values().stream().filter(p -> p.owner == a.owner && p.assetIds.contains(a.id))
                        .map(p -> packetJson(p, a.owner, false)).collect(Collectors.toList()));
    }

    // ---- helpers ----

    private static boolean own(Object o, User u) {
        // True only for an Asset, Designate or Group owned by u; null, other types and collections
        // always give false, which is why collections use ownPacket.
        return o instanceof Asset ? ((Asset) o).owner == u : o instanceof Designate ? ((Designate) o).owner == u
                : o instanceof Group && ((Group) o).owner == u;
    }

    /** Puts id into the list of each candidate named in wanted and takes it out of the others. */
    private static <T> void member(Collection<T> candidates, List<Long> wanted, ToLongFunction<T> idOf, Function<T, List<Long>> listOf, long id) {
        // Only candidates are touched: with collections 1, 2 and 3, wanted [2, 9] and id 5, the id
        // leaves 1 and 3, enters 2 once, and 9 is ignored because it is not a candidate.
        for (T t : candidates) {
            List<Long> l = listOf.apply(t);
            if (!wanted.contains(idOf.applyAsLong(t))) l.remove(id);
            else if (!l.contains(id)) l.add(id);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Takes alternating keys and values and keeps insertion order for the JSON output; unlike
        // Map.of it allows the many null values used here. An odd argument count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> lookup(String[] names) {
        List<Object> l = new ArrayList<>();
        // Ids start at 1, matching the id rule used by name and the lookup endpoints.
        for (int i = 0; i < names.length; i++) l.add(map("Id", i + 1, "Name", names[i]));
        return l;
    }

    /**
     * Ids outside 1..names.length give null, which is serialized as JSON null.
     */
    private static String name(String[] names, long id) { return id >= 1 && id <= names.length ? names[(int) id - 1] : null; }

    private static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    private static String str(JsonNode b, String k) {
        JsonNode v = b.get(k);
        // A missing key or JSON null gives null; numbers and booleans come back as their text, so
        // {"name":5} gives "5", and objects or arrays give Jackson's empty text.
        return v == null || v.isNull() ? null : v.asText();
    }

    /** A number sent as a JSON number or a decimal string. */
    private static long num(JsonNode b, String k, long def) {
        JsonNode v = b.get(k);
        // A missing key, JSON null or blank string gives def; JSON numbers are read with asLong,
        // which truncates fractions; any other text must parse as a long, so a JSON true is a
        // validation error.
        if (v == null || v.isNull() || v.isTextual() && v.asText().trim().isEmpty()) return def;
        if (v.isNumber()) return v.asLong();
        try {
            return Long.parseLong(v.asText().trim());
        } catch (NumberFormatException e) {
            throw err("ValidationException", k + " is not a number.");
        }
    }

    /** A boolean sent as "true"/"false" or as a JSON boolean. */
    private static boolean bool(JsonNode b, String k, boolean def) {
        JsonNode v = b.get(k);
        // Text other than "true", ignoring case, counts as false, so "yes" or a number 1 give
        // false.
        return v == null || v.isNull() ? def : v.isBoolean() ? v.booleanValue() : "true".equalsIgnoreCase(v.asText().trim());
    }

    /** An id list of numbers or decimal strings; null when the key is absent. */
    private static List<Long> ids(JsonNode b, String k) {
        JsonNode v = b.get(k);
        if (v == null || v.isNull()) return null;
        if (!v.isArray()) throw err("ValidationException", k + " must be a list.");
        List<Long> l = new ArrayList<>();
        for (JsonNode e : v) {
            try {
                // Blank elements are skipped, so [3, "4", " "] gives [3, 4]; anything else that
                // does not parse as a long is a validation error.
                if (!e.asText().trim().isEmpty()) l.add(e.isNumber() ? e.asLong() : Long.parseLong(e.asText().trim()));
            } catch (NumberFormatException ex) {
                throw err("ValidationException", k + " holds an invalid id.");
            }
        }
        return l;
    }

    /**
     * null stays null, which is how unset dates appear in the JSON.
     */
    static String date(Instant t) { return t == null ? null : ISO.format(t); }

    /** yyyy-MM-dd'T'HH:mm:ss in UTC (a zone suffix or fraction is ignored), or a plain date. */
    static Instant parseDate(String v) {
        if (blank(v)) return null;
        try {
            v = v.trim();
            // With 19 or more characters only the first 19 are parsed as a UTC date-time, so a
            // zone suffix is dropped rather than applied; shorter values must be a plain ISO date
            // and give midnight UTC.
            return v.length() >= 19 ? LocalDateTime.parse(v.substring(0, 19)).toInstant(ZoneOffset.UTC)
                    : LocalDate.parse(v).atStartOfDay().toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            // Any parse failure becomes a validation error quoting the trimmed value.
            throw err("ValidationException", "The date " + v + " is not valid.");
        }
    }
}
