[
  {
    "title": "Imam Ali (a.s.), Najaf",
    "img": "{base}/images/najaf.png",
    "link": "{base}/streams/najaf.html"
  },
  {
    "title": "Imam Husain (a.s.), Karbala",
    "img": "{base}/images/karbala.png",
    "link": "{base}/streams/karbala.html"
  },
  {
    "title": "Imam Ridha (a.s.), Mashhad",
    "img": "{base}/images/mashhad.png",
    "link": "{base}/streams/mashhad.html"
  }
]
