// Stand-in for the liturgical calendar API (and the publisher's activation server) that Daily Missal
// calls: a small server on 127.0.0.1 that computes each day with romcal. Usage: node server.js [port]
const http = require('http');
const { Romcal } = require('romcal');
const { GeneralRoman_En } = require('@romcal/calendar.general-roman');

const SEASONS = { ADVENT: 'advent', CHRISTMAS_TIME: 'christmas', LENT: 'lent', EASTER_TIME: 'easter', ORDINARY_TIME: 'ordinary' };
const WEEKDAYS = ['sunday', 'monday', 'tuesday', 'wednesday', 'thursday', 'friday', 'saturday'];
const romcal = new Romcal({ localizedCalendar: GeneralRoman_En });
const years = {};

function calendarOf(year) {
  if (!years[year]) years[year] = romcal.generateCalendar(year);
  return years[year];
}

function pad(n) {
  return String(n).padStart(2, '0');
}

// One day in the API's form; the Paschal Triduum before Easter Sunday counts as Lent.
async function day(year, month, date) {
  const key = `${year}-${pad(month)}-${pad(date)}`;
  const items = (await calendarOf(year))[key];
  if (!items) return null;
  const first = items[0];
  const season = first.seasons.map((s) => SEASONS[s]).find(Boolean) || 'lent';
  return {
    date: key,
    season,
    season_week: first.calendar.weekOfSeason,
    weekday: WEEKDAYS[first.calendar.dayOfWeek],
    celebrations: items.map((item) => ({
      title: item.name,
      colour: (item.colors[0] || 'green').toLowerCase().replace('purple', 'violet'),
      rank: item.rank.toLowerCase().replace(/_/g, ' '),
    })),
  };
}

async function answer(req) {
  if (req.method === 'POST') {
    let body = '';
    for await (const chunk of req) body += chunk;
    const form = new URLSearchParams(body);
    return { deviceID: form.get('deviceID'), installDate: form.get('installDate'), isActivated: 'false' };
  }
  const path = new URL(req.url, 'http://127.0.0.1').pathname;
  if (/\/today$/.test(path)) {
    const now = new Date();
    return day(now.getFullYear(), now.getMonth() + 1, now.getDate());
  }
  const m = path.match(/\/(\d{4})\/(\d{1,2})(?:\/(\d{1,2}))?$/);
  if (!m) return null;
  const [year, month] = [Number(m[1]), Number(m[2])];
  if (m[3]) return day(year, month, Number(m[3]));
  const days = [];
  for (let d = 1; d <= new Date(year, month, 0).getDate(); d++) days.push(await day(year, month, d));
  return days.every(Boolean) ? days : null;
}

const port = Number(process.argv[2] || process.env.PORT || 8080);
http.createServer(async (req, res) => {
  try {
    const body = await answer(req);
    res.writeHead(body ? 200 : 404, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(body ? body : { error: 'not found' }));
  } catch (e) {
    res.writeHead(500, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify({ error: String(e) }));
  }
}).listen(port, '127.0.0.1', () => console.log(`calendar API stand-in on http://127.0.0.1:${port}/`));
