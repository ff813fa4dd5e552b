// Stand-in for the savings group's server, which cannot be had. It keeps the group's state in
// memory (seeded from seed.json at each start) and computes every answer from that state and the
// request. Endpoints, request keys, status codes and "data" shapes: API.md beside this file.
// Start: node stubs/server/server.js  (env MUN_SERVER_PORT, default 8765; env MUN_SERVER_SEED)
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');
const url = require('url');
const crypto = require('crypto');

const PORT = parseInt(process.env.MUN_SERVER_PORT || '8765', 10);
const SEED = process.env.MUN_SERVER_SEED || path.join(__dirname, 'seed.json');
const HOUR = 3600 * 1000;
const DAY = 24 * HOUR;

// ---- dates ----
const pad = n => String(n).padStart(2, '0');
function fmt(ms) {
    const d = new Date(ms);
    return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ` +
        `${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`;
}
// a meeting's time as the app shows it and NewMeeting parses it back: "EEE, d MMM yyyy hh:mm aaa"
function fmtMeeting(ms) {
    const d = new Date(ms);
    const days = ['Sun', 'Mon', 'Tue', 'Wed', 'Thu', 'Fri', 'Sat'];
    const months = ['Jan', 'Feb', 'Mar', 'Apr', 'May', 'Jun', 'Jul', 'Aug', 'Sep', 'Oct', 'Nov', 'Dec'];
    return `${days[d.getDay()]}, ${d.getDate()} ${months[d.getMonth()]} ${d.getFullYear()} ` +
        `${pad(d.getHours() % 12 || 12)}:${pad(d.getMinutes())} ${d.getHours() < 12 ? 'AM' : 'PM'}`;
}
// "yyyy-M-d HH:mm" as the app sends it, padded or with seconds too; local time; null if unreadable
function parseDate(s) {
    const m = /^\s*(\d{4})-(\d{1,2})-(\d{1,2})[ T](\d{1,2}):(\d{1,2})(?::(\d{1,2}))?\s*$/.exec(s || '');
    if (!m) return null;
    const d = new Date(+m[1], +m[2] - 1, +m[3], +m[4], +m[5], +(m[6] || 0));
    return (d.getMonth() === +m[2] - 1 && d.getDate() === +m[3]) ? d.getTime() : null;
}
function addMonths(ms, n) {
    const d = new Date(ms);
    d.setMonth(d.getMonth() + n);
    return d.getTime();
}
const now = () => Date.now();
const money = n => Number(n).toLocaleString('en-US');

// ---- phones: 0XXXXXXXXX -> 255XXXXXXXXX, +255... -> 255..., spaces dropped ----
function normPhone(p) {
    let s = String(p == null ? '' : p).replace(/\s+/g, '');
    if (s.startsWith('+')) s = s.slice(1);
    if (/^0\d{9}$/.test(s)) s = '255' + s.slice(1);
    return s;
}

// ---- state, seeded ----
const state = loadSeed(SEED);

function loadSeed(file) {
    const s = JSON.parse(fs.readFileSync(file, 'utf8'));
    const base = new Date();
    base.setSeconds(0, 0);
    const at = (days, hours) => base.getTime() + (days || 0) * DAY + (hours || 0) * HOUR;
    const st = {
        groups: s.groups.map(g => Object.assign({}, g, {
            created_at: fmt(at(g.created_days)),
            loan: g.loan ? {amount: g.loan.amount, total_amount: g.loan.total_amount,
                date_created: fmt(at(g.loan.created_days))} : null
        })),
        people: s.people.map(p => Object.assign({registered_at: fmt(at(-100))}, p,
            {phone: normPhone(p.phone)})),
        memberships: s.memberships.map(m => Object.assign({}, m)),
        transactions: s.transactions.map(t => ({
            transaction_id: t.transaction_id, member_id: t.member_id, group_id: t.group_id,
            transaction_type: t.transaction_type, amount: t.amount, date: at(t.days),
            details: t.details
        })),
        unpaidLoans: s.unpaid_loans.map(l => ({
            member_id: l.member_id, group_id: l.group_id, amount: l.amount,
            description: l.description, duration: l.duration, start: at(l.start_days),
            end: addMonths(at(l.start_days), l.duration), updated: at(l.updated_days),
            request_uuid: l.request_uuid
        })),
        withdraws: s.withdraws.map(w => Object.assign({}, w, {created: at(w.days),
            signers: w.signers.slice()})),
        meetings: s.meetings.map(m => ({
            meeting_id: m.meeting_id, group_id: m.group_id, location: m.location,
            agenda: m.agenda, start: at(0, m.start_hours),
            end: at(0, m.start_hours + m.length_hours), created: at(m.created_days),
            request_uuid: m.request_uuid,
            opened: m.opened_hours == null ? null : at(0, m.opened_hours),
            activity_id: m.opened_hours == null ? 0 : m.meeting_id,
            activity_uuid: m.opened_hours == null ? '' : crypto.randomBytes(4).toString('hex')
        })),
        attendance: [],
        notes: s.notes.map(n => Object.assign({}, n)),
        banks: s.banks,
        playlists: s.playlists
    };
    for (const m of s.meetings) {
        for (const id of m.attendance) {
            const p = st.people.find(x => x.user_id === id);
            st.attendance.push({phone: p.phone, member_id: id, group_id: m.group_id,
                request_uuid: crypto.randomBytes(4).toString('hex'),
                meeting_activity_id: m.meeting_id, meeting_id: m.meeting_id});
        }
    }
    return st;
}

const nextId = (list, key) => list.reduce((max, x) => Math.max(max, x[key] || 0), 0) + 1;

// ---- refusals: thrown, turned into the envelope ----
class Refusal {
    constructor(status, message) {
        this.status = status;
        this.message = message;
    }
}
function refuse(status, message) {
    throw new Refusal(status, message);
}

// ---- reading the body ----
const str = (b, key) => (b[key] == null ? '' : String(b[key]));
function num(b, key, dflt) {
    const v = str(b, key).trim();
    if (v === '' || v === 'null') return dflt === undefined ? 0 : dflt;
    const n = Number(v);
    if (!isFinite(n)) refuse('bad_request', `Bad request: ${key} is not a number`);
    return n;
}
const isTrue = v => String(v).toLowerCase() === 'true' || String(v) === '1';

// ---- lookups ----
const person = id => state.people.find(p => p.user_id === id);
const personByPhone = phone => state.people.find(p => p.phone === normPhone(phone));

function group(b) {
    const id = num(b, 'group_id');
    const g = state.groups.find(x => x.id === id);
    if (!g) refuse('no_such_group', 'No such group');
    return g;
}
function membership(g, userId) {
    return state.memberships.find(m => m.group_id === g.id && m.user_id === userId);
}
// the approved member of g with this phone (or, when no phone is sent, this member id)
function memberOf(g, b, idKey) {
    let p = str(b, 'phone') !== '' ? personByPhone(b.phone) : null;
    if (!p && idKey && str(b, 'phone') === '') p = person(num(b, idKey));
    const m = p && membership(g, p.user_id);
    if (!m || !m.approved) refuse('not_member', 'You are not a member of this group');
    return m;
}

// ---- "data" shapes (see API.md) ----
function memberJson(m) {
    const p = person(m.user_id);
    const role = m.is_chairman ? 'Mwenyekiti' : m.is_signatory ? 'Mtia sahihi' : 'Mwanachama';
    const fullName = [p.first_name, p.last_name, p.sur_name].filter(Boolean).join(' ');
    return {
        user_id: p.user_id, first_name: p.first_name, last_name: p.last_name,
        sur_name: p.sur_name, phone: p.phone, gender: p.gender, date_of_birth: p.date_of_birth,
        place_of_lving: p.place_of_lving, group_id: m.group_id,
        is_chairman: m.is_chairman ? 1 : 0, is_signatory: m.is_signatory ? 1 : 0,
        approved: m.approved ? 1 : 0,
        user_initial: ((p.first_name || ' ')[0] + (p.sur_name || p.last_name || ' ')[0]).trim().toUpperCase(),
        user_firstname: p.first_name, user_role: role, user_phone: p.phone,
        more_details: `Jina: ${fullName}\nCheo: ${role}\nSimu: ${p.phone}\nJinsia: ${p.gender || '-'}\n` +
            `Tarehe ya kuzaliwa: ${p.date_of_birth || '-'}\nAnapoishi: ${p.place_of_lving || '-'}\n` +
            `Hali: ${m.approved ? 'Amethibitishwa' : 'Anasubiri kuthibitishwa'}`,
        profile_url: `http://127.0.0.1:${server.address().port}/pictures/${p.picture || 'avatar.png'}`
    };
}
const TX_NAMES = {1: 'Akiba', 2: 'Kutoa akiba', 3: 'Mkopo', 4: 'Rejesho la mkopo', 5: 'Faini'};
function transactionJson(t, groupOrMemberId) {
    const p = person(t.member_id);
    return {
        transaction_id: t.transaction_id, transaction_type: t.transaction_type, amount: t.amount,
        date_created: fmt(t.date), amount_details: t.details, date_info: fmt(t.date).slice(0, 10),
        operation_type: TX_NAMES[t.transaction_type] || 'Muamala',
        user_name: [p.first_name, p.last_name, p.sur_name].join(' '), operation_date: fmt(t.date),
        operation_amount: money(t.amount), group_or_member_id: groupOrMemberId
    };
}
const threshold = gid => state.groups.find(g => g.id === gid).signature_threshold;
function pendingJson(w) {
    return {
        withdraw_id: w.withdraw_id, amount: w.amount, duration: w.duration,
        user_description: w.description, member_id: w.member_id, created_at: fmt(w.created),
        number_of_signatures: w.signers.length, total_number_of_signatories: threshold(w.group_id),
        request_id: w.request_uuid, group_id: w.group_id, first_name: person(w.member_id).first_name,
        date_info: fmt(w.created).slice(0, 10)
    };
}
function personalJson(w) {
    return {
        withdraw_id: w.withdraw_id, amount: w.amount, description: w.description,
        approved: w.state === 'approved' ? 1 : 0, number_of_votes: w.signers.length,
        number_of_signatories: threshold(w.group_id), member_id: w.member_id,
        group_id: w.group_id, date_created: fmt(w.created), selection: w.selection,
        request_uiid: w.request_uuid
    };
}
function unpaidJson(l) {
    return {
        amount: l.amount, description: l.description, duration: l.duration,
        start_date: fmt(l.start), end_date: fmt(l.end), member_id: l.member_id,
        group_id: l.group_id, loan_updated_at: fmt(l.updated), request_uuid: l.request_uuid
    };
}
function meetingJson(m) {
    return {
        meeting_id: m.meeting_id, location: m.location, agenda: m.agenda,
        start_date: fmtMeeting(m.start), end_date: fmtMeeting(m.end), created_at: fmt(m.created),
        group_id: m.group_id, request_uuid: m.request_uuid, status: m.opened ? 1 : 0,
        scheduled: m.end > now() ? 1 : 0
    };
}
function activityJson(m) {
    const closed = now() >= m.end;
    return {
        activity_id: m.activity_id, opened: 1, closed: closed ? 1 : 0, on_progress: closed ? 0 : 1,
        meeting_id: m.meeting_id, group_id: m.group_id, created_at: fmt(m.opened),
        request_uuid: m.activity_uuid
    };
}
const notesJson = n => ({notes_id: n.notes_id, member_id: n.member_id, group_id: n.group_id,
    meeting_id: n.meeting_id, note: n.note, request_uuid: n.request_uuid});
const rulesJson = g => Object.assign({group_id: g.id}, g.rules);
const loanRulesJson = g => Object.assign({group_id: g.id}, g.loan_rules);

// ---- money of a member ----
function savings(gid, uid) {
    return state.transactions.filter(t => t.group_id === gid && t.member_id === uid)
        .reduce((sum, t) => sum + (t.transaction_type === 1 ? t.amount
            : t.transaction_type === 2 ? -t.amount : 0), 0);
}
function addTransaction(gid, uid, type, amount, details) {
    state.transactions.push({transaction_id: nextId(state.transactions, 'transaction_id'),
        member_id: uid, group_id: gid, transaction_type: type, amount: amount, date: now(),
        details: details});
}
const newest = (a, b) => b.created - a.created || b.withdraw_id - a.withdraw_id;

function meetingOf(g, b) {
    const id = num(b, 'meeting_id');
    const m = state.meetings.find(x => x.group_id === g.id && x.meeting_id === id);
    if (!m) refuse('no_such_meeting', 'No such meeting');
    return m;
}
function chairmanOf(g, b, message) {
    const p = personByPhone(b.phone);
    const m = p && membership(g, p.user_id);
    if (!m || !m.approved || !m.is_chairman) refuse('unauthorized', message);
    return m;
}
// a request already stored: same member, kind and request_uuid
function findWithdraw(m, kind, uuid) {
    return uuid ? state.withdraws.find(w => w.group_id === m.group_id && w.member_id === m.user_id &&
        w.kind === kind && w.request_uuid === uuid) : null;
}

// ---- endpoints: each returns {message, data} or throws a Refusal ----
const routes = {
    'user/password_restore': b => {
        const p = personByPhone(b.phone);
        if (!p) refuse('unregistered', 'unregistered member');
        // the SMS gateway is not rebuilt: the SMS goes to the log
        console.log(`SMS to ${p.phone}: Neno lako la siri ni ${p.password}`);
        return {message: 'Password sent by SMS'};
    },

    'user/login': b => {
        const p = personByPhone(b.phone);
        if (!p) refuse('unregistered', 'unregistered member');
        if (str(b, 'password') !== p.password) refuse('invalid_password', 'Invalid Password');
        const approved = state.memberships.filter(m => m.user_id === p.user_id && m.approved)
            .sort((x, y) => x.group_id - y.group_id);
        if (!approved.length) {
            refuse('not_in_group', 'Hii namba haijajiunga na Kikundi chochote bado');
        }
        const gid = num(b, 'group_id');
        const chosen = approved.find(m => m.group_id === gid) || approved[0];
        return {
            message: 'Passsword Success',
            data: {
                user: Object.assign(memberJson(chosen), {password: p.password}),
                groups: approved.map(m => ({id: m.group_id,
                    name: state.groups.find(g => g.id === m.group_id).name,
                    phone: p.phone, password: p.password}))
            }
        };
    },

    'members/register': b => {
        const phone = normPhone(b.namba_ya_simu);
        if (!str(b, 'jina_la_kwanza').trim() || !str(b, 'password')) {
            refuse('bad_request', 'Bad request: phone, first name and password are required');
        }
        if (!/^255\d{9}$/.test(phone)) refuse('bad_request', 'Bad request: phone is not valid');
        const g = group(b);
        if (personByPhone(phone)) {
            refuse('already_registered', 'Mwanachama mwenye namba hii tayari amesajiliwa!');
        }
        // who registers: the assistant's phone; a chairman or signatory of the group approves at once
        const helper = str(b, 'simu_ya_msaidizi') ? personByPhone(b.simu_ya_msaidizi) : null;
        const hm = helper && membership(g, helper.user_id);
        const approved = !!(hm && hm.approved && (hm.is_chairman || hm.is_signatory));
        const p = {
            user_id: nextId(state.people, 'user_id'), phone: phone, password: str(b, 'password'),
            first_name: str(b, 'jina_la_kwanza').trim(), last_name: str(b, 'jina_la_baba').trim(),
            sur_name: str(b, 'jina_la_ukoo').trim(), gender: str(b, 'gender'),
            date_of_birth: str(b, 'tar_kuzaliwa'), place_of_lving: str(b, 'mahali_anapoishi'),
            picture: 'avatar.png', registered_at: fmt(now()), request_uuid: str(b, 'request_uuid'),
            registration: b
        };
        const m = {user_id: p.user_id, group_id: g.id, is_chairman: 0, is_signatory: 0,
            approved: approved ? 1 : 0};
        state.people.push(p);
        state.memberships.push(m);
        return {message: approved ? 'Member registered and approved'
            : 'Member registered, waiting for approval', data: memberJson(m)};
    },

    'members/activate': b => {
        const g = group(b);
        const cp = personByPhone(b.chairman_or_signatory_phone);
        const cm = cp && membership(g, cp.user_id);
        if (!cm || !cm.approved || !(cm.is_chairman || cm.is_signatory)) {
            refuse('unauthorized', 'unAuthorizedRequest');
        }
        const p = personByPhone(b.member_phone);
        const m = p && membership(g, p.user_id);
        if (!m) refuse('no_such_member', 'noSuchGroupMember');
        const was = m.approved;
        m.approved = 1;
        return {message: was ? 'Member already approved' : 'Member approved', data: memberJson(m)};
    },

    'group/members': b => {
        const g = group(b);
        const caller = memberOf(g, b);
        const last = num(b, 'last_member_id', -1);
        const all = caller.is_chairman || caller.is_signatory;
        const list = state.memberships
            .filter(m => m.group_id === g.id && (all || m.user_id === caller.user_id) && m.user_id > last)
            .sort((x, y) => x.user_id - y.user_id);
        return {message: 'Group members', data: list.map(memberJson)};
    },

    'group/loan': b => {
        const g = group(b);
        memberOf(g, b);
        const l = g.loan || {amount: 0, total_amount: 0, date_created: ''};
        return {message: 'Group loan', data: Object.assign({group_id: g.id}, l)};
    },

    'group/rules': b => {
        const g = group(b);
        memberOf(g, b);
        return {message: 'Group rules', data: rulesJson(g)};
    },

    'group/loan_rules': b => {
        const g = group(b);
        memberOf(g, b);
        return {message: 'Loan rules', data: loanRulesJson(g)};
    },

    'group/rules/update': b => {
        const g = group(b);
        chairmanOf(g, b, 'Only the chairman may change the rules');
        // body key -> rule key; an absent key leaves the rule as it was
        const keys = {unpaid_loans: 'unpaind_loans', membership_duration: 'member_duraion_in_months',
            shares: 'number_of_shares', group_size: 'group_size', minimum_savings: 'minimum_saving',
            product_sell_price: 'product_sell_price', product_buy_price: 'product_buy_price'};
        const r = Object.assign({}, g.rules);
        for (const k of Object.keys(keys)) r[keys[k]] = num(b, k, r[keys[k]]);
        if (b.product_name != null) r.product_name = str(b, 'product_name');
        if (b.customer_type != null) r.customer_type = str(b, 'customer_type');
        g.rules = r;
        return {message: 'Group rules updated', data: rulesJson(g)};
    },

    'group/loan_rules/update': b => {
        const g = group(b);
        chairmanOf(g, b, 'Only the chairman may change the rules');
        const r = Object.assign({}, g.loan_rules);
        for (const k of ['minimum_amount', 'maximum_amount', 'interest_rate', 'repayment_frequency',
            'threshold_percent', 'min_loan_term', 'max_loan_term']) {
            r[k] = num(b, k, r[k]);
        }
        if (r.minimum_amount > r.maximum_amount || r.min_loan_term > r.max_loan_term) {
            refuse('bad_request', 'Bad request: minimum above maximum');
        }
        g.loan_rules = r;
        return {message: 'Loan rules updated', data: loanRulesJson(g)};
    },

    'group/types': () => ({
        message: 'Group types',
        data: state.groups.map(g => {
            const ch = state.memberships.find(m => m.group_id === g.id && m.is_chairman && m.approved);
            return {group_type_id: g.id, name: g.name, created_at: g.created_at, address: g.address,
                chairman_phone: ch ? person(ch.user_id).phone : '',
                secretary_phone: g.secretary_phone, treasurer_phone: g.treasurer_phone};
        })
    }),

    'playlists': () => ({
        message: 'Playlists',
        data: state.playlists.map(p => ({playlist_name: p.playlist_name, playlist_id: p.playlist_id,
            status: p.status}))
    }),

    'banks': () => ({
        message: 'Banks',
        data: state.banks.map(k => ({id: k.id, name: k.name, initial: k.initial,
            description: k.description, status: k.status, support_number: k.support_number,
            services: k.services.map(s => Object.assign({bank_id: k.id}, s))}))
    }),

    'transactions/member': b => {
        const g = group(b);
        const m = memberOf(g, b, 'member_id');
        const list = state.transactions.filter(t => t.group_id === g.id && t.member_id === m.user_id)
            .sort((x, y) => y.date - x.date || y.transaction_id - x.transaction_id);
        return {message: 'Member transactions', data: list.map(t => transactionJson(t, m.user_id))};
    },

    'transactions/group': b => {
        const g = group(b);
        memberOf(g, b);
        const list = state.transactions.filter(t => t.group_id === g.id)
            .sort((x, y) => y.date - x.date || y.transaction_id - x.transaction_id);
        return {message: 'Group transactions', data: list.map(t => transactionJson(t, g.id))};
    },

    'loans/unpaid': b => {
        const g = group(b);
        const m = memberOf(g, b, 'member_id');
        const list = state.unpaidLoans.filter(l => l.group_id === g.id && l.member_id === m.user_id)
            .sort((x, y) => y.start - x.start);
        return {message: 'Unpaid loans', data: list.map(unpaidJson)};
    },

    'loans/request': b => {
        const g = group(b);
        const m = memberOf(g, b);
        const known = findWithdraw(m, 'loan', str(b, 'request_uuid'));
        if (known) return {message: 'Request already received', data: pendingJson(known)};
        const amount = num(b, 'amount');
        const duration = num(b, 'duration');
        const lr = g.loan_rules;
        if (amount < lr.minimum_amount) refuse('amount_too_low', "Amount is below the group's minimum loan");
        if (amount > lr.maximum_amount) refuse('amount_too_high', "Amount is above the group's maximum loan");
        if (duration < lr.min_loan_term || duration > lr.max_loan_term) {
            refuse('bad_duration', "Loan duration is outside the group's loan terms");
        }
        const unpaid = state.unpaidLoans.filter(l => l.group_id === g.id && l.member_id === m.user_id);
        if (g.rules.unpaind_loans > 0 && unpaid.length >= g.rules.unpaind_loans) {
            refuse('too_many_unpaid_loans', 'You have too many unpaid loans');
        }
        if (savings(g.id, m.user_id) < g.rules.minimum_saving) {
            refuse('savings_too_low', "Your savings are below the group's minimum savings");
        }
        const w = {withdraw_id: nextId(state.withdraws, 'withdraw_id'), kind: 'loan',
            member_id: m.user_id, group_id: g.id, amount: amount, duration: duration,
            description: str(b, 'description'), selection: '',
            request_uuid: str(b, 'request_uuid') || crypto.randomBytes(4).toString('hex'),
            created: now(), state: 'pending', signers: []};
        state.withdraws.push(w);
        return {message: 'Loan request received', data: pendingJson(w)};
    },

    'savings/withdraw': b => {
        const g = group(b);
        const m = memberOf(g, b);
        const known = findWithdraw(m, 'savings', str(b, 'request_uuid'));
        if (known) return {message: 'Request already received', data: personalJson(known)};
        const amount = num(b, 'amount');
        if (amount <= 0) refuse('bad_request', 'Bad request: amount must be above 0');
        if (!str(b, 'selection').trim()) refuse('bad_request', 'Bad request: selection is required');
        const pending = state.withdraws.filter(w => w.group_id === g.id && w.member_id === m.user_id &&
            w.kind === 'savings' && w.state === 'pending').reduce((s, w) => s + w.amount, 0);
        if (amount > savings(g.id, m.user_id) - pending) {
            refuse('insufficient_savings', 'Amount is above your savings');
        }
        const w = {withdraw_id: nextId(state.withdraws, 'withdraw_id'), kind: 'savings',
            member_id: m.user_id, group_id: g.id, amount: amount, duration: 0,
            description: str(b, 'description'), selection: str(b, 'selection'),
            request_uuid: str(b, 'request_uuid') || crypto.randomBytes(4).toString('hex'),
            created: now(), state: 'pending', signers: []};
        state.withdraws.push(w);
        return {message: 'Withdraw request received', data: personalJson(w)};
    },

    'savings/withdraws': b => {
        const g = group(b);
        const m = memberOf(g, b, 'member_id');
        const list = state.withdraws.filter(w => w.group_id === g.id && w.member_id === m.user_id &&
            w.kind === 'savings').sort(newest);
        return {message: 'Personal withdraws', data: list.map(personalJson)};
    },

    'withdraws/pending': b => {
        const g = group(b);
        memberOf(g, b);
        const list = state.withdraws.filter(w => w.group_id === g.id && w.state === 'pending')
            .sort(newest);
        return {message: 'Pending withdraws', data: list.map(pendingJson)};
    },

    'withdraws/endorse': b => {
        const g = group(b);
        const sp = personByPhone(b.phone);
        const sm = sp && membership(g, sp.user_id);
        if (!sm || !sm.approved || !(sm.is_chairman || sm.is_signatory)) {
            refuse('unauthorized', 'Only the chairman or a signatory may sign requests');
        }
        const id = num(b, 'withdraw_req_id');
        const uuid = str(b, 'request_uuid');
        const w = state.withdraws.find(x => x.group_id === g.id &&
            (id > 0 ? x.withdraw_id === id : uuid !== '' && x.request_uuid === uuid));
        if (!w) refuse('no_such_request', 'No such withdraw request');
        if (w.state !== 'pending') refuse('already_decided', `This request is already ${w.state}`);
        if (str(b, 'endorse').toLowerCase() === 'no') {
            if (!sm.is_chairman) refuse('unauthorized', 'Only the chairman may refuse a request');
            w.state = 'refused';
            return {message: 'Request refused', data: pendingJson(w)};
        }
        if (w.signers.includes(sm.user_id)) refuse('already_signed', 'You have already signed this request');
        w.signers.push(sm.user_id);
        if (w.signers.length < g.signature_threshold) {
            return {message: 'Signature recorded', data: pendingJson(w)};
        }
        w.state = 'approved';
        if (w.kind === 'loan') {
            state.unpaidLoans.push({member_id: w.member_id, group_id: g.id, amount: w.amount,
                description: w.description, duration: w.duration, start: now(),
                end: addMonths(now(), w.duration), updated: now(), request_uuid: w.request_uuid});
            addTransaction(g.id, w.member_id, 3, w.amount, w.description || 'Mkopo');
        } else {
            addTransaction(g.id, w.member_id, 2, w.amount, `Kutoa akiba: ${w.selection}`);
        }
        return {message: 'Request approved', data: pendingJson(w)};
    },

    'meetings': b => {
        const g = group(b);
        const list = state.meetings.filter(m => m.group_id === g.id).sort((x, y) => x.start - y.start);
        return {message: 'Group meetings', data: list.map(meetingJson)};
    },

    'meetings/new': b => {
        const g = group(b);
        chairmanOf(g, b, 'Only the chairman may schedule meetings');
        for (const k of ['start_date', 'end_date', 'location', 'agenda']) {
            if (!str(b, k).trim()) {
                refuse('bad_request', 'Bad request: start date, end date, location and agenda are required');
            }
        }
        const start = parseDate(b.start_date);
        const end = parseDate(b.end_date);
        if (start == null || end == null) refuse('bad_request', 'Bad request: unreadable date');
        const uuid = str(b, 'request_uuid');
        const known = uuid && state.meetings.find(m => m.group_id === g.id && m.request_uuid === uuid);
        const editing = isTrue(b.editing);
        if (editing) {
            if (!known) refuse('no_such_meeting', 'No such meeting');
            if (known.opened) refuse('meeting_started', 'Meeting already opened');
        } else if (known) {
            return {message: 'Meeting already received', data: meetingJson(known)};
        }
        // a minute of grace: the app sends minutes only
        if (start < now() - 60 * 1000) refuse('start_in_past', 'Start date is in the past');
        if (end <= start) refuse('end_before_start', 'End date must be after the start date');
        const m = editing ? known : {meeting_id: nextId(state.meetings, 'meeting_id'), group_id: g.id,
            created: now(), request_uuid: uuid || crypto.randomBytes(4).toString('hex'),
            opened: null, activity_id: 0, activity_uuid: ''};
        Object.assign(m, {start: start, end: end, location: str(b, 'location').trim(),
            agenda: str(b, 'agenda').trim()});
        if (!editing) state.meetings.push(m);
        return {message: editing ? 'Meeting updated' : 'Meeting scheduled', data: meetingJson(m)};
    },

    'meetings/activity': b => {
        const m = meetingOf(group(b), b);
        if (!m.opened) return {message: 'Meeting not opened yet'};
        return {message: 'Meeting activity', data: activityJson(m)};
    },

    'meetings/open': b => {
        const g = group(b);
        const m = meetingOf(g, b);
        chairmanOf(g, b, 'Only the chairman may open the meeting');
        if (m.opened) return {message: 'Meeting already opened', data: activityJson(m)};
        if (now() < m.start) refuse('meeting_not_ready', 'Time for meeting is not ready');
        if (now() >= m.end) refuse('meeting_closed', 'Meeting is over');
        m.opened = now();
        m.activity_id = nextId(state.meetings, 'activity_id');
        m.activity_uuid = str(b, 'request_uuid') || crypto.randomBytes(4).toString('hex');
        return {message: 'Meeting opened', data: activityJson(m)};
    },

    'meetings/attendance': b => {
        const g = group(b);
        const m = meetingOf(g, b);
        const member = memberOf(g, b, 'member_id');
        if (!m.opened) refuse('meeting_not_open', 'Meeting is not open yet');
        if (now() >= m.end) refuse('meeting_closed', 'Meeting is over');
        if (state.attendance.some(a => a.meeting_id === m.meeting_id && a.member_id === member.user_id)) {
            refuse('already_taken', 'Attendance already reported');
        }
        const a = {phone: person(member.user_id).phone, member_id: member.user_id, group_id: g.id,
            request_uuid: str(b, 'request_uuid'), meeting_activity_id: m.activity_id,
            meeting_id: m.meeting_id};
        state.attendance.push(a);
        return {message: 'Meeting attandance taken', data: a};
    },

    'meetings/notes/upload': b => {
        const g = group(b);
        const m = meetingOf(g, b);
        const ms = membership(g, num(b, 'member_id'));
        if (!ms || !ms.approved) refuse('not_member', 'You are not a member of this group');
        let n = state.notes.find(x => x.meeting_id === m.meeting_id && x.member_id === ms.user_id);
        if (!n) {
            n = {notes_id: nextId(state.notes, 'notes_id'), member_id: ms.user_id, group_id: g.id,
                meeting_id: m.meeting_id};
            state.notes.push(n);
        }
        n.note = str(b, 'note');
        n.request_uuid = str(b, 'request_uuid');
        return {message: 'Notes saved', data: notesJson(n)};
    },

    'meetings/notes': b => {
        const g = group(b);
        const m = memberOf(g, b, 'member_id');
        const list = state.notes.filter(n => n.group_id === g.id && n.member_id === m.user_id)
            .sort((x, y) => x.meeting_id - y.meeting_id);
        return {message: 'Meeting notes', data: list.map(notesJson)};
    }
};

// ---- GET: the YouTube Data API call and the profile pictures ----
function youtubePlaylists(query) {
    const ids = [].concat(query.id || []).join(',').split(',').map(s => s.trim()).filter(Boolean);
    const items = [];
    for (const id of ids) {
        const p = state.playlists.find(x => x.playlist_id === id);
        if (p) items.push({kind: 'youtube#playlist', id: p.playlist_id, snippet: {title: p.title}});
    }
    return {kind: 'youtube#playlistListResponse', items: items};
}

// ---- HTTP ----
function send(res, code, body, type) {
    const buf = Buffer.isBuffer(body) ? body : Buffer.from(JSON.stringify(body), 'utf8');
    res.writeHead(code, {'Content-Type': type || 'application/json; charset=utf-8',
        'Content-Length': buf.length});
    res.end(buf);
}

function handle(req, res, raw) {
    const u = url.parse(req.url, true);
    const p = (u.pathname || '/').replace(/^\/+|\/+$/g, '');
    const log = status => console.log(`${req.method} /${p} ${status}`);

    if (req.method === 'GET' && p === 'youtube/v3/playlists') {
        log(200);
        return send(res, 200, youtubePlaylists(u.query));
    }
    const pic = /^pictures\/([\w.-]+\.png)$/.exec(p);
    if (req.method === 'GET' && pic && fs.existsSync(path.join(__dirname, pic[1]))) {
        log(200);
        return send(res, 200, fs.readFileSync(path.join(__dirname, pic[1])), 'image/png');
    }
    const route = routes[p];
    if (!route) {
        log(404);
        return send(res, 404, {status: 'not_found', message: 'No such endpoint'});
    }
    let envelope;
    try {
        let body;
        try {
            body = JSON.parse(raw.toString('utf8'));
        } catch (e) {
            body = null;
        }
        if (!body || typeof body !== 'object' || Array.isArray(body)) {
            refuse('bad_request', 'Bad request: the body is not a JSON object');
        }
        const r = route(body);
        envelope = {status: 'success', message: r.message};
        if (r.data !== undefined) envelope.data = r.data;
    } catch (e) {
        if (!(e instanceof Refusal)) {
            console.error(e.stack || e);
            e = new Refusal('server_error', 'Server error: ' + e.message);
        }
        envelope = {status: e.status, message: e.message};
    }
    log(envelope.status);
    send(res, 200, envelope);
}

const server = http.createServer((req, res) => {
    const chunks = [];
    req.on('data', c => chunks.push(c));
    req.on('end', () => handle(req, res, Buffer.concat(chunks)));
});
server.listen(PORT, '127.0.0.1', () => {
    console.log(`listening on 127.0.0.1:${server.address().port}`);
});
